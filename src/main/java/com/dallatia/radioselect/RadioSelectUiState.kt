/*
 * Holds one read-only snapshot of the radio screen: the home catalog for the chosen country,
 * station and podcast search results with their paging offsets, the opened podcast's episodes, and
 * favorites and recent stations. Each area has its own loading and error flags, and an updated
 * state can be made with the data class copy().
 */
package com.dallatia.radioselect

import com.dallatia.radioselect.data.CatalogSnapshot
import com.dallatia.radioselect.data.CountryAvailability
import com.dallatia.radioselect.data.CountryDiscovery
import com.dallatia.radioselect.data.Podcast
import com.dallatia.radioselect.data.PodcastEpisode
import com.dallatia.radioselect.data.Station
import java.util.Locale

/**
 * The defaults describe the first frame: Thailand is selected, the home section is loading and
 * episodes are ordered "newest".
 */
data class RadioSelectUiState(
    val selectedCountryCode: String = "TH",
    val countries: List<CountryAvailability> = emptyList(),
    val catalog: CatalogSnapshot? = null,
    val discovery: CountryDiscovery? = null,
    val isHomeLoading: Boolean = true,
    val isUsingCachedCatalog: Boolean = false,
    val homeFailed: Boolean = false,

    val stationResults: List<Station> = emptyList(),
    val stationTotal: Int = 0,
    val stationNextOffset: Int? = null,
    val isSearching: Boolean = false,
    val stationSearchFailed: Boolean = false,

    val podcastResults: List<Podcast> = emptyList(),
    val podcastNextOffset: Int? = null,
    val isSearchingPodcasts: Boolean = false,
    val podcastSearchFailed: Boolean = false,

    val selectedPodcast: Podcast? = null,
    val episodes: List<PodcastEpisode> = emptyList(),
    val episodeTotal: Int = 0,
    val episodeNextOffset: Int? = null,
    val episodeOrder: String = "newest",
    val isEpisodeLoadingMore: Boolean = false,
    val episodeLoadFailed: Boolean = false,

    val favoriteStations: List<Station> = emptyList(),
    val favoritePodcasts: List<Podcast> = emptyList(),
    val recentStations: List<Station> = emptyList(),
    val cityRequest: String? = null,
) {
    /**
     * Matches the code case-insensitively against the loaded countries. While the list is empty or
     * lacks the code, it builds an entry named in the device language, so "TH" shows as "Thailand"
     * under an English locale. A code that is not a valid region makes setRegion throw.
     */
    val selectedCountry: CountryAvailability
        get() = countries.firstOrNull { it.code.equals(selectedCountryCode, true) }
            ?: CountryAvailability(
                selectedCountryCode,
                Locale.Builder()
                    .setRegion(selectedCountryCode)
                    .build()
                    .getDisplayCountry(Locale.getDefault()),
            )
}

/*
 * Keeps the whole radio and podcast screen in one StateFlow of RadioSelectUiState and drives it
 * from a catalog repository and a preferences store. Every action replaces the state with a copy
 * that changes only the fields it concerns. Network work runs in viewModelScope coroutines with
 * one Job per area (country, stations, podcasts, episodes), and a new request in an area cancels
 * the job still running there. Picking a country shows the cached catalog, refreshes the catalog
 * and discovery data in parallel, and then starts an empty station search. Paging continues only
 * while the remembered query is unchanged.
 */
package com.dallatia.radioselect

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.dallatia.radioselect.data.CatalogRepository
import com.dallatia.radioselect.data.Podcast
import com.dallatia.radioselect.data.PreferencesStore
import com.dallatia.radioselect.data.Station

import java.util.Locale

import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = CatalogRepository(application)
    private val preferences = PreferencesStore(application)

    /**
     * Built synchronously from preferences, so the saved country, favorites and recents show
     * before any network call; countries and catalog stay empty until the coroutines fill them.
     */
    private val mutableState = MutableStateFlow(
        RadioSelectUiState(
            selectedCountryCode = preferences.selectedCountry,
            favoriteStations = preferences.favoriteStations(),
            favoritePodcasts = preferences.favoritePodcasts(),
            recentStations = preferences.recentStations(),
        ),
    )
    val state: StateFlow<RadioSelectUiState> = mutableState.asStateFlow()

    /**
     * Held only so the next request of the same kind can cancel the running one.
     */
    private var countryJob: Job? = null
    private var stationJob: Job? = null
    private var podcastJob: Job? = null
    private var episodeJob: Job? = null
    /**
     * Trimmed parameters of the last non-append station search; an append pages further only when
     * its parameters are == to these.
     */
    private var lastStationQuery = StationQuery()
    private var lastPodcastQuery = ""
    /**
     * Mirrors the state's episodeOrder and is the value loadEpisodes sends to the repository;
     * openPodcast resets it to "newest".
     */
    private var episodeOrder = "newest"

    init {
        // Show the cached country list first, then replace it with a fresh one if the refresh succeeds.
        viewModelScope.launch {
            val cached = repository.cachedCountries()
            if (cached != null) {
                mutableState.value = mutableState.value.copy(countries = cached.countries)
            }
            // A failed refresh is swallowed, so the cached list, or none, stays on screen.
            runCatching { repository.refreshCountries() }
                .onSuccess { index -> mutableState.value = mutableState.value.copy(countries = index.countries) }
        }
        // Runs alongside the country-list coroutine above; it does not wait for the list.
        loadCountry(preferences.selectedCountry)
    }

    fun selectCountry(code: String) {
        // Locale.ROOT keeps casing independent of the device language, so "de" and "DE" both
        // become "DE" and compare equal.
        val normalized = code.uppercase(Locale.ROOT)
        // Re-selecting the current country does nothing; retryHome is the way to reload it.
        if (normalized == mutableState.value.selectedCountryCode) return
        preferences.selectCountry(normalized)
        loadCountry(normalized)
    }

    /**
     * Calls loadCountry directly, skipping selectCountry's same-country early return.
     */
    fun retryHome() = loadCountry(mutableState.value.selectedCountryCode)

    fun requestCity(city: String?) {
        // Null or blank input clears the request, e.g. "  " becomes null.
        mutableState.value = mutableState.value.copy(
            cityRequest = city?.takeIf { value -> value.isNotBlank() },
        )
    }

    fun searchStations(
        query: String,
        city: String,
        genre: String,
        append: Boolean = false,
    ) {
        // Trimming makes " rock " and "rock" the same query for the paging check below.
        val parameters = StationQuery(query.trim(), city.trim(), genre.trim())
        // Only continue paging when the query is unchanged; otherwise start from the first page.
        val offset = if (append && parameters == lastStationQuery) {
            // No next offset means there are no more pages, so the call returns without a request.
            mutableState.value.stationNextOffset ?: return
        } else {
            0
        }
        // Only a fresh search records the query that later appends must match.
        if (!append) lastStationQuery = parameters
        stationJob?.cancel()
        stationJob = viewModelScope.launch {
            // A fresh search clears the old list at once, so earlier results don't sit under the
            // new query while it loads.
            mutableState.value = mutableState.value.copy(
                stationResults = if (append) mutableState.value.stationResults else emptyList(),
                isSearching = true,
                stationSearchFailed = false,
            )
            val result = runCatching {
                // The country is read when the coroutine runs, not when searchStations was called.
                repository.stations(
                    mutableState.value.selectedCountryCode,
                    offset,
                    parameters.query,
                    parameters.city,
                    parameters.genre,
                )
            }.onSuccess { page ->
                val existing = if (append) mutableState.value.stationResults else emptyList()
                // distinctBy keeps the first station per id: existing [a, b] plus page [b, c]
                // gives [a, b, c].
                mutableState.value = mutableState.value.copy(
                    stationResults = (existing + page.stations).distinctBy { it.id },
                    stationTotal = page.total,
                    stationNextOffset = page.nextOffset,
                    isSearching = false,
                    stationSearchFailed = false,
                )
            }
            // A failure keeps the results already shown and only sets the failure flag; a search
            // cancelled by a newer one stops here and leaves the state to it.
            if (result.isFailure) {
                ensureActive()
                mutableState.value = mutableState.value.copy(isSearching = false, stationSearchFailed = true)
            }
        }
    }

    fun searchPodcasts(query: String, append: Boolean = false) {
        val normalized = query.trim()
        // Queries shorter than two characters cancel a running search and fall back to the
        // catalog's podcasts.
        if (normalized.length < 2) {
            podcastJob?.cancel()
            lastPodcastQuery = ""
            mutableState.value = mutableState.value.copy(
                podcastResults = mutableState.value.catalog?.podcasts.orEmpty(),
                podcastNextOffset = null,
                isSearchingPodcasts = false,
                podcastSearchFailed = false,
            )
            return
        }
        val offset = if (append && normalized == lastPodcastQuery) {
            mutableState.value.podcastNextOffset ?: return
        } else {
            0
        }
        if (!append) lastPodcastQuery = normalized
        podcastJob?.cancel()
        podcastJob = viewModelScope.launch {
            mutableState.value = mutableState.value.copy(
                podcastResults = if (append) mutableState.value.podcastResults else emptyList(),
                isSearchingPodcasts = true,
                podcastSearchFailed = false,
            )
            runCatching {
                repository.podcasts(mutableState.value.selectedCountryCode, normalized, offset)
            }.onSuccess { page ->
                val existing = if (append) mutableState.value.podcastResults else emptyList()
                mutableState.value = mutableState.value.copy(
                    podcastResults = (existing + page.podcasts).distinctBy { it.id },
                    podcastNextOffset = page.nextOffset,
                    isSearchingPodcasts = false,
                )
            }.onFailure {
                // A cancelled search leaves the state to the call that cancelled it.
                ensureActive()
                mutableState.value = mutableState.value.copy(
                    isSearchingPodcasts = false,
                    podcastSearchFailed = true,
                )
            }
        }
    }

    fun openPodcast(podcast: Podcast) {
        episodeOrder = "newest"
        // episodeTotal starts from the podcast's own episodeCount until the first page reports a
        // total.
        mutableState.value = mutableState.value.copy(
            selectedPodcast = podcast,
            episodes = emptyList(),
            episodeTotal = podcast.episodeCount,
            episodeNextOffset = 0,
            episodeOrder = episodeOrder,
            episodeLoadFailed = false,
        )
        loadEpisodes(append = false)
    }

    fun closePodcast() {
        // Cancels the running episode load before the panel state is cleared.
        episodeJob?.cancel()
        mutableState.value = mutableState.value.copy(
            selectedPodcast = null,
            episodes = emptyList(),
            episodeNextOffset = null,
            episodeLoadFailed = false,
        )
    }

    fun setEpisodeOrder(order: String) {
        // Choosing the current order again does not reload.
        if (episodeOrder == order) return
        episodeOrder = order
        mutableState.value = mutableState.value.copy(episodeOrder = order)
        loadEpisodes(append = false)
    }

    /**
     * Does nothing once episodeNextOffset is null.
     */
    fun loadMoreEpisodes() = loadEpisodes(append = true)

    fun retryEpisodes() = loadEpisodes(append = false)

    fun toggleFavorite(station: Station) {
        // The store returns the updated list, and that list becomes the state, so the store stays
        // the source of favorites.
        mutableState.value = mutableState.value.copy(favoriteStations = preferences.toggleFavorite(station))
    }

    fun toggleFavorite(podcast: Podcast) {
        mutableState.value = mutableState.value.copy(favoritePodcasts = preferences.toggleFavorite(podcast))
    }

    fun recordRecent(station: Station) {
        mutableState.value = mutableState.value.copy(recentStations = preferences.recordRecent(station))
    }

    /**
     * Cancels the country, station and podcast jobs because their results belong to the previous
     * country; the episode job is left running.
     */
    private fun loadCountry(code: String) {
        countryJob?.cancel()
        stationJob?.cancel()
        podcastJob?.cancel()
        countryJob = viewModelScope.launch {
            // The new code goes into state first, so searches started later read it.
            mutableState.value = mutableState.value.copy(
                selectedCountryCode = code,
                catalog = null,
                discovery = null,
                isHomeLoading = true,
                homeFailed = false,
                stationResults = emptyList(),
                stationTotal = 0,
                podcastResults = emptyList(),
                cityRequest = null,
            )
            val cached = repository.cachedCatalog(code)
            if (cached != null) {
                // The cached catalog ends the loading state right away and is flagged as cached
                // until a refresh replaces it.
                mutableState.value = mutableState.value.copy(
                    catalog = cached,
                    isHomeLoading = false,
                    isUsingCachedCatalog = true,
                    podcastResults = cached.podcasts,
                )
            }
            // Refresh the catalog and the discovery data in parallel.
            coroutineScope {
                // Each async wraps its call in runCatching, so a failed request returns a Result
                // and does not cancel the other; coroutineScope waits for both before the station
                // search below.
                val catalog = async { runCatching { repository.refreshCatalog(code) } }
                val discovery = async { runCatching { repository.discovery(code) } }
                catalog.await()
                    .onSuccess { snapshot ->
                        mutableState.value = mutableState.value.copy(
                            catalog = snapshot,
                            isHomeLoading = false,
                            isUsingCachedCatalog = false,
                            homeFailed = false,
                            podcastResults = snapshot.podcasts,
                        )
                    }
                    .onFailure {
                        // A country change cancels this refresh; the new country's job owns the state.
                        ensureActive()
                        // homeFailed is set only when there is no catalog at all, so a cached
                        // catalog stays visible after a failed refresh.
                        mutableState.value = mutableState.value.copy(
                            isHomeLoading = false,
                            homeFailed = mutableState.value.catalog == null,
                        )
                    }
                // A discovery failure is ignored and discovery stays null.
                discovery.await()
                    .onSuccess { result -> mutableState.value = mutableState.value.copy(discovery = result) }
            }
            // A non-append empty search for the new country, which also resets lastStationQuery to
            // empty parameters.
            searchStations("", "", "")
        }
    }

    private fun loadEpisodes(append: Boolean) {
        // With no podcast open there is nothing to load.
        val podcast = mutableState.value.selectedPodcast ?: return
        // An append continues from episodeNextOffset and returns when it is null; a reload starts
        // at offset 0.
        val offset = if (append) mutableState.value.episodeNextOffset ?: return else 0
        episodeJob?.cancel()
        episodeJob = viewModelScope.launch {
            mutableState.value = mutableState.value.copy(
                episodes = if (append) mutableState.value.episodes else emptyList(),
                isEpisodeLoadingMore = true,
                episodeLoadFailed = false,
            )
            // The podcast is captured when loadEpisodes is called, while episodeOrder is read when
            // the coroutine runs.
            runCatching { repository.podcastEpisodes(podcast, offset, episodeOrder) }
                .onSuccess { page ->
                    val existing = if (append) mutableState.value.episodes else emptyList()
                    // Same merge as the station search, de-duplicated by episode id.
                    mutableState.value = mutableState.value.copy(
                        episodes = (existing + page.episodes).distinctBy { it.id },
                        episodeTotal = page.total,
                        episodeNextOffset = page.nextOffset,
                        isEpisodeLoadingMore = false,
                    )
                }
                .onFailure {
                    // A load cancelled by closing, reordering or a newer load leaves the state alone.
                    ensureActive()
                    mutableState.value = mutableState.value.copy(
                        isEpisodeLoadingMore = false,
                        episodeLoadFailed = true,
                    )
                }
        }
    }
}

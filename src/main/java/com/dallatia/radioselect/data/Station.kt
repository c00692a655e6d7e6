/*
 * Holds one radio station as a serializable record and derives a detail line and an ordered list
 * of stream URLs to try.
 */
package com.dallatia.radioselect.data

import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be absent from decoded input.
 */
@Serializable
data class Station(
    val id: String,
    val sourceID: String,
    val source: String = "globalAPI",
    val countryCode: String,
    val name: String,
    val streamURL: String,
    val homepageURL: String? = null,
    val artworkURL: String? = null,
    val tags: List<String> = emptyList(),
    val region: String = "",
    val codec: String = "",
    val bitrate: Int = 0,
    val votes: Int = 0,
    val alternateStreamURLs: List<String> = emptyList()
) {
    /**
     * Joins the first tag and the region, dropping blank parts; tags [jazz, rock] with a blank
     * region give "jazz".
     */
    val detailLine: String
        get() = listOf(tags.firstOrNull().orEmpty(), region)
            .filter { it.isNotBlank() }
            .joinToString(" • ")

    // Primary URL first, then alternates; duplicates compared case-insensitively, at most six kept.
    val streamCandidates: List<String>
        get() = (listOf(streamURL) + alternateStreamURLs)
            .distinctBy { it.lowercase() }
            .take(6)
}

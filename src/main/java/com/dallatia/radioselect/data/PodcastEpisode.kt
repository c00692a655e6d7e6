/*
 * One serializable podcast episode with its audio URL and a duration label derived from its length.
 */
package com.dallatia.radioselect.data

import kotlinx.serialization.Serializable

@Serializable
data class PodcastEpisode(
    val id: String,
    val title: String,
    val summary: String = "",
    val publishedAt: String? = null,
    val durationSeconds: Int = 0,
    val audioURL: String = "",
) {
    /**
     * Hours and minutes, dropping zero parts; 3900 seconds give "1 h 5 min" and 0 gives "".
     */
    val durationLabel: String
        get() = listOf(durationSeconds / 3600 to "h", durationSeconds % 3600 / 60 to "min")
            .filter { it.first > 0 }
            .joinToString(" ") { "${it.first} ${it.second}" }
}

/*
 * Carries one serializable page of a podcast's episodes together with its paging position.
 */
package com.dallatia.radioselect.data

import kotlinx.serialization.Serializable

/**
 * Only podcast lacks a default, so decoding tolerates input omitting other fields.
 */
@Serializable
data class PodcastEpisodePage(
    val podcast: Podcast,
    val episodes: List<PodcastEpisode> = emptyList(),
    val total: Int = 0,
    val offset: Int = 0,
    val limit: Int = 20,
    val hasMore: Boolean = false,
    val nextOffset: Int? = null,
    val order: String = "newest"
)

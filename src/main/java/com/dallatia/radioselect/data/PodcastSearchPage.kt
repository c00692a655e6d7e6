/*
 * Holds one page of podcast search results with its query, country and paging position.
 */
package com.dallatia.radioselect.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding input that lacks a key uses that default.
 */
@Serializable
data class PodcastSearchPage(
    val query: String = "",
    val countryCode: String = "",
    val podcasts: List<Podcast> = emptyList(),
    val offset: Int = 0,
    val limit: Int = 30,
    val hasMore: Boolean = false,
    val nextOffset: Int? = null
)

/*
 * One serializable page of a country's stations, with offset, limit and total counters for paging.
 */
package com.dallatia.radioselect.data

import kotlinx.serialization.Serializable

/**
 * Every field except countryCode has a default, so decoding can omit them.
 */
@Serializable
data class StationPage(
    val countryCode: String,
    val stations: List<Station> = emptyList(),
    val total: Int = 0,
    val offset: Int = 0,
    val limit: Int = 50,
    val hasMore: Boolean = false,
    val nextOffset: Int? = null,
    val updatedAt: String = ""
)

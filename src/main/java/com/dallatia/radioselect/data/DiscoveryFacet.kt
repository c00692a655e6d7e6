/*
 * Serializable discovery category entry; omitted rank and counts decode as zero, though the counts
 * also accept explicit null.
 */
package com.dallatia.radioselect.data

import kotlinx.serialization.Serializable

@Serializable
data class DiscoveryFacet(
    val name: String,
    val slug: String,
    val rank: Int = 0,
    val stationCount: Int? = 0,
    val podcastCount: Int? = 0,
    val sourceURL: String? = null
)

/*
 * Serializable wrapper for facet lists; a missing genres field decodes as an empty list.
 */
package com.dallatia.radioselect.data

import kotlinx.serialization.Serializable

@Serializable
data class PodcastDiscovery(
    val genres: List<DiscoveryFacet> = emptyList()
)

/*
 * Genre and city facets, each empty when absent from decoded JSON.
 */
package com.dallatia.radioselect.data

import kotlinx.serialization.Serializable

@Serializable
data class RadioDiscovery(
    val genres: List<DiscoveryFacet> = emptyList(),
    val cities: List<DiscoveryFacet> = emptyList(),
)

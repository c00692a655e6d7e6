/*
 * Holds one country's radio and podcast discovery data as a kotlinx-serialized record.
 */
package com.dallatia.radioselect.data

import kotlinx.serialization.Serializable

/**
 * Only countryCode is required; other fields take their defaults when missing from decoded input.
 */
@Serializable
data class CountryDiscovery(
    val countryCode: String,
    val countryName: String = "",
    val updatedAt: String = "",
    val radio: RadioDiscovery = RadioDiscovery(),
    val podcasts: PodcastDiscovery = PodcastDiscovery()
)

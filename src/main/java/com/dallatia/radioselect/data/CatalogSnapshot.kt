/*
 * Serializable catalog of stations and podcasts for one country, with defaults for absent fields.
 */
package com.dallatia.radioselect.data

import kotlinx.serialization.Serializable

@Serializable
data class CatalogSnapshot(
    val countryCode: String,
    val source: String = "globalAPI",
    val updatedAt: String = "",
    val stations: List<Station> = emptyList(),
    val podcasts: List<Podcast> = emptyList()
)

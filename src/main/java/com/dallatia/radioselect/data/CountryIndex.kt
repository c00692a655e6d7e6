/*
 * Serializable index listing each country's availability, with empty defaults for missing fields.
 */
package com.dallatia.radioselect.data

import kotlinx.serialization.Serializable

@Serializable
data class CountryIndex(
    val updatedAt: String = "",
    val countries: List<CountryAvailability> = emptyList()
)

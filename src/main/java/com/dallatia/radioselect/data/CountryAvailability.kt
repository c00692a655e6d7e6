/*
 * Serializable country counts with a display name and flag derived from the region code.
 */
package com.dallatia.radioselect.data

import java.util.Locale
import kotlinx.serialization.Serializable

@Serializable
data class CountryAvailability(
    val code: String,
    val name: String,
    val stationCount: Int = 0,
    val podcastCount: Int = 0
) {
    val localizedName: String
        get() = Locale.Builder().setRegion(code).build().getDisplayCountry(Locale.getDefault()).ifBlank { name }

    /**
     * Each letter becomes a regional indicator: "de" yields 0x1F1E9 plus 0x1F1EA, rendered as one
     * flag.
     */
    val flag: String
        get() = code.uppercase(Locale.ROOT)
            .map { char -> Character.toChars(0x1F1E6 + (char.code - 'A'.code)).joinToString("") }
            .joinToString("")
}

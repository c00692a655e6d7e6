/*
 * Bundles query, city and genre strings into one value-compared record.
 */
package com.dallatia.radioselect

internal data class StationQuery(
    val query: String = "",
    val city: String = "",
    val genre: String = ""
)

/*
 * Bundles query, city and genre strings into one value-compared, file-private record.
 */
package com.dallatia.radioselect

private data class StationQuery(
    val query: String = "",
    val city: String = "",
    val genre: String = ""
)

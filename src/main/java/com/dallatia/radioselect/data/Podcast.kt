/*
 * Holds one podcast's catalogue record as an immutable value that kotlinx.serialization can encode
 * and decode, so only id, sourceID, countryCode and title lack defaults.
 */
package com.dallatia.radioselect.data

import kotlinx.serialization.Serializable

/**
 * Defaulted fields may be absent from decoded input, which then takes the default, so source
 * becomes "globalAPI" and episodeCount 0 when missing.
 */
@Serializable
data class Podcast(
	val id: String,
	val sourceID: String,
	val source: String = "globalAPI",
	val countryCode: String,
	val title: String,
	val author: String = "",
	val summary: String = "",
	val language: String = "",
	val genres: List<String> = emptyList(),
	val feedURL: String = "",
	val websiteURL: String? = null,
	val latestEpisodeAt: String? = null,
	val episodeCount: Int = 0,
	val coverURL: String = "",
	val rank: Int = 0,
)

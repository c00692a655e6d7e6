/*
 * Persists the selected country and three JSON-encoded lists (favorite stations, favorite
 * podcasts, recent stations) in private shared preferences. Each update reads the current list
 * through decode, changes it and writes it back with encode. It then returns the new list, so
 * callers need not read it again. Unreadable stored JSON decodes as an empty list.
 */
package com.dallatia.radioselect.data

import android.content.Context
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import java.util.Locale

class PreferencesStore(context: Context) {
    private val preferences = context.getSharedPreferences("radioselect", Context.MODE_PRIVATE)
    private val json = Json {
        ignoreUnknownKeys = true
        // Null properties are left out when encoding, and absent keys decode as null.
        explicitNulls = false
    }

    // Stored two-letter code, else the device locale's country, else "TH".
    val selectedCountry: String get() {
        return preferences.getString("selectedCountry", null)
            ?.takeIf { it.length == 2 }
            ?: Locale.getDefault().country.takeIf { it.length == 2 }
            ?: "TH"
    }

    fun selectCountry(code: String) {
        // Any length is stored, but selectedCountry falls back whenever the stored value is not
        // two characters.
        preferences.edit().putString("selectedCountry", code.uppercase()).apply()
    }

    fun favoriteStations(): List<Station> = decode("favoriteStations")

    fun favoritePodcasts(): List<Podcast> = decode("favoritePodcasts")

    fun recentStations(): List<Station> = decode("recentStations")

    fun toggleFavorite(station: Station): List<Station> {
        val values = favoriteStations().toMutableList()
        val index = values.indexOfFirst { it.id == station.id }
        // Matching is by id: an already-favorited id is removed, and a new one goes to the front,
        // so the newest favorite is listed first.
        if (index >= 0) values.removeAt(index) else values.add(0, station)
        encode("favoriteStations", values)
        return values
    }

    fun toggleFavorite(podcast: Podcast): List<Podcast> {
        val values = favoritePodcasts().toMutableList()
        val index = values.indexOfFirst { it.id == podcast.id }
        if (index >= 0) values.removeAt(index) else values.add(0, podcast)
        encode("favoritePodcasts", values)
        return values
    }

    fun recordRecent(station: Station): List<Station> {
        // Dropping the same id first moves a replayed station to the front instead of duplicating
        // it.
        val values = recentStations().filterNot { it.id == station.id }.toMutableList()
        values.add(0, station)
        // Keep only the 20 most recent stations.
        val trimmed = values.take(20)
        encode("recentStations", trimmed)
        return trimmed
    }

    /**
     * A missing key reads as "[]", and corrupt JSON yields an empty list, which the next encode
     * overwrites.
     */
    private inline fun <reified T> decode(key: String): List<T> = runCatching {
        json.decodeFromString(
            ListSerializer(json.serializersModule.serializer<T>()),
            preferences.getString(key, "[]") ?: "[]",
        )
    }.getOrDefault(emptyList())

    private inline fun <reified T> encode(key: String, value: List<T>) {
        preferences.edit()
            .putString(key, json.encodeToString(ListSerializer(json.serializersModule.serializer<T>()), value))
            .apply()
    }
}

/*
 * Keeps catalog and country-index snapshots as JSON files under the app's files directory, and
 * passes other queries straight to CatalogApi. Cached reads never touch the network and return
 * null when nothing usable is stored. Refresh calls fetch first and only then overwrite the file.
 */
package com.dallatia.radioselect.data

import android.content.Context
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

class CatalogRepository(private val context: Context) {
    private val api = CatalogApi(context.cacheDir)
    /**
     * Created once at construction; later writes expect this directory to exist.
     */
    private val cacheDir = File(context.filesDir, "catalog-cache").apply { mkdirs() }

    /** Оффлайн-показ: сначала файловый кэш этой страны, потом seed Таиланда из assets. */
    suspend fun cachedCatalog(countryCode: String): CatalogSnapshot? = withContext(Dispatchers.IO) {
        // The country code is uppercased, so "th" and "TH" share one file. A TH request falls back
        // to the bundled seed only when that file is missing or unreadable, and a failed seed read
        // also yields null.
        read<CatalogSnapshot>(File(cacheDir, "catalog-${countryCode.uppercase()}.json"))
            ?: if (countryCode.equals("TH", true)) runCatching {
                context.assets.open("th_seed.json").bufferedReader().use {
                    api.json.decodeFromString(CatalogSnapshot.serializer(), it.readText())
                }
            }.getOrNull() else null
    }

    /**
     * If the fetch throws, nothing is written and the previous cache stays.
     */
    suspend fun refreshCatalog(countryCode: String): CatalogSnapshot = api.catalog(countryCode).also {
        write(File(cacheDir, "catalog-${countryCode.uppercase()}.json"), it)
    }

    suspend fun cachedCountries(): CountryIndex? = withContext(Dispatchers.IO) {
        read<CountryIndex>(File(cacheDir, "countries.json"))
    }

    suspend fun refreshCountries(): CountryIndex = api.countries().also {
        write(File(cacheDir, "countries.json"), it)
    }

    suspend fun discovery(countryCode: String) = api.discovery(countryCode)
    suspend fun stations(countryCode: String, offset: Int, query: String, city: String, genre: String) =
        api.stations(countryCode, offset, query, city, genre)
    suspend fun podcasts(countryCode: String, query: String, offset: Int) = api.podcasts(countryCode, query, offset)
    suspend fun podcastEpisodes(podcast: Podcast, offset: Int, order: String) =
        api.podcastEpisodes(podcast, offset, order)

    private suspend inline fun <reified T> read(file: File): T? = withContext(Dispatchers.IO) {
        // Any read or decode exception becomes null, so a corrupt file behaves like an absent one.
        runCatching { if (file.isFile) api.json.decodeFromString<T>(file.readText()) else null }.getOrNull()
    }

    /** Пишет через временный файл; если переименование не удалось, копирует содержимое. */
    private suspend inline fun <reified T> write(file: File, value: T) = withContext(Dispatchers.IO) {
        val tmp = File(file.parentFile, "${file.name}.tmp")
        tmp.writeText(api.json.encodeToString(value))
        if (!tmp.renameTo(file)) { file.writeText(tmp.readText()); tmp.delete() }
    }
}

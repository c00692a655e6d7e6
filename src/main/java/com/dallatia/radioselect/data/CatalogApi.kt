/*
 * Fetches JSON catalog data over HTTP and decodes it into model types. Each public suspend method
 * builds a relative path and a query map and passes them to get. get runs a blocking OkHttp call
 * on the IO dispatcher and returns the body text. decode then turns that text into the caller's
 * return type through the shared Json instance. A bad status or a wrong content type surfaces as
 * CatalogException.
 */
package com.dallatia.radioselect.data

import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import okhttp3.Cache
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

class CatalogApi(cacheDirectory: File) {
    /**
     * Unknown keys are skipped, so extra server fields don't break decoding. With explicitNulls
     * off, missing keys read as null for nullable properties, and null properties are left out
     * when encoding.
     */
    val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
        encodeDefaults = true
    }

    // The radioselect.catalogUrl system property points the app at another catalog server.
    private val baseUrl: HttpUrl = System.getProperty("radioselect.catalogUrl", "https://api.catalog.example/api/radio-select/v1/").toHttpUrl()
    /**
     * Responses are cached on disk in a subdirectory of cacheDirectory, capped at 128 MiB (128 ×
     * 1024 × 1024 bytes). The 24-second call timeout bounds the whole call, including any retry
     * after a connection failure.
     */
    private val client = OkHttpClient.Builder()
        .cache(Cache(File(cacheDirectory, "radioselect-http"), 128L * 1024L * 1024L))
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(18, TimeUnit.SECONDS)
        .callTimeout(24, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    suspend fun countries(): CountryIndex = decode(get("countries"))

    suspend fun catalog(countryCode: String): CatalogSnapshot =
        decode(get("countries/${countryCode.lowercase(Locale.ROOT)}/catalog", mapOf("stationLimit" to "30", "podcastLimit" to "20")))

    suspend fun discovery(countryCode: String): CountryDiscovery =
        decode(get("countries/${countryCode.lowercase(Locale.ROOT)}/discovery"))

    suspend fun stations(
        countryCode: String,
        offset: Int,
        query: String,
        city: String,
        genre: String,
    ): StationPage {
        // Negative offsets are clamped, so -5 is sent as "0". Blank filters are left out rather
        // than sent empty, and non-blank ones are trimmed.
        val params = linkedMapOf("offset" to offset.coerceAtLeast(0).toString(), "limit" to "50")
        if (query.isNotBlank()) params["q"] = query.trim()
        if (city.isNotBlank()) params["city"] = city.trim()
        if (genre.isNotBlank()) params["genre"] = genre.trim()
        return decode(get("countries/${countryCode.lowercase(Locale.ROOT)}/stations", params))
    }

    suspend fun podcasts(countryCode: String, query: String, offset: Int): PodcastSearchPage =
        decode(get("podcasts/search", mapOf(
            "country" to countryCode.uppercase(Locale.ROOT), "q" to query.trim(),
            "offset" to offset.coerceAtLeast(0).toString(), "limit" to "30",
        )))

    suspend fun podcastEpisodes(podcast: Podcast, offset: Int, order: String = "newest"): PodcastEpisodePage =
        decode(get("countries/${podcast.countryCode.lowercase(Locale.ROOT)}/podcasts/${podcast.sourceID}",
            mapOf("offset" to offset.coerceAtLeast(0).toString(), "limit" to "20", "sort" to order)))

    private suspend fun get(path: String, query: Map<String, String> = emptyMap()): String = withContext(Dispatchers.IO) {
        // addPathSegments splits path on slashes and encodes each segment, and the builder
        // percent-encodes every query value.
        val url = baseUrl.newBuilder().addPathSegments(path).also { builder ->
            query.forEach { (key, value) -> builder.addQueryParameter(key, value) }
        }.build()
        val request = Request.Builder().url(url)
            .header("Accept", "application/json")
            .header("User-Agent", "RadioSelect-Android-Example/1.0.0-debug")
            .build()
        // use closes the response on every path, including when a CatalogException is thrown.
        // Network errors from execute propagate as IOException, not CatalogException.
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw CatalogException("Catalog request failed (${response.code})")
            // A missing Content-Type becomes an empty string and is rejected. The match is
            // case-insensitive, so "Application/JSON; charset=utf-8" passes.
            if (!response.header("Content-Type").orEmpty().contains("application/json", true)) throw CatalogException("Catalog returned an invalid response")
            response.body.string()
        }
    }

    /**
     * The reified T lets each caller's declared return type pick the deserializer. Malformed JSON
     * throws a serialization exception, not a CatalogException.
     */
    private inline fun <reified T> decode(body: String): T = json.decodeFromString(body)
}

/*
 * Stand-in for the catalog server that CatalogApi talks to, which can't be had here. It serves
 * every path CatalogApi calls from stubs/catalog.json on a free port of this machine, computing
 * counts, filters, totals, paging, episode order and discovery facets from that data, and answers
 * 404 for an unknown country, podcast or path. Stream and audio URLs point at its own host.
 * Start it in-process with CatalogStub.start() and hand its url to the radioselect.catalogUrl
 * system property, which CatalogApi reads.
 */
package com.dallatia.radioselect.stubs

import com.dallatia.radioselect.data.CatalogSnapshot
import com.dallatia.radioselect.data.CountryAvailability
import com.dallatia.radioselect.data.CountryDiscovery
import com.dallatia.radioselect.data.CountryIndex
import com.dallatia.radioselect.data.DiscoveryFacet
import com.dallatia.radioselect.data.Podcast
import com.dallatia.radioselect.data.PodcastDiscovery
import com.dallatia.radioselect.data.PodcastEpisode
import com.dallatia.radioselect.data.PodcastEpisodePage
import com.dallatia.radioselect.data.PodcastSearchPage
import com.dallatia.radioselect.data.RadioDiscovery
import com.dallatia.radioselect.data.Station
import com.dallatia.radioselect.data.StationPage
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** One country in the data file: stations as [name, comma-separated tags, region]. */
@Serializable
private class CountryData(val name: String, val stations: List<List<String>>, val podcasts: List<PodcastData>)

/** Episodes as [title, publishedAt, duration in seconds]. */
@Serializable
private class PodcastData(val title: String, val author: String, val genres: List<String>, val episodes: List<List<String>>)

@Serializable
private class CatalogData(val countries: Map<String, CountryData>)

class CatalogStub private constructor(private val server: HttpServer) {
    val port = server.address.port
    private val host = "http://${InetAddress.getLoopbackAddress().hostAddress}:$port"
    /** The base URL for radioselect.catalogUrl. */
    val url = "$host/"
    private val json = Json { explicitNulls = false }
    private val data = json.decodeFromString(CatalogData.serializer(), File("stubs/catalog.json").readText())

    private fun stations(code: String) = data.countries.getValue(code).stations.mapIndexed { i, (name, tags, region) ->
        val id = "${code.lowercase()}-${i + 1}"
        Station(id, "${i + 1}", "stub", code, name, "$host/streams/$id", tags = tags.split(","), region = region,
            alternateStreamURLs = listOf("$host/streams/$id/backup"))
    }

    private fun podcasts(code: String) = data.countries.getValue(code).podcasts.mapIndexed { i, p ->
        Podcast("${code.lowercase()}-pod${i + 1}", "pod${i + 1}", "stub", code, p.title, p.author, genres = p.genres,
            episodeCount = p.episodes.size, latestEpisodeAt = p.episodes.maxOf { it[1] }, rank = i + 1)
    }

    private fun episodes(podcast: Podcast, source: PodcastData) = source.episodes.mapIndexed { i, (title, date, seconds) ->
        val id = "${podcast.id}-e${i + 1}"
        PodcastEpisode(id, title, publishedAt = date, durationSeconds = seconds.toInt(), audioURL = "$host/audio/$id")
    }

    /** Ranked by how many items carry each name. */
    private fun facets(names: List<String>, podcastFacets: Boolean = false) =
        names.groupingBy { it }.eachCount().entries.sortedByDescending { it.value }.mapIndexed { i, (name, count) ->
            DiscoveryFacet(name, name.lowercase().replace(' ', '-'), i + 1,
                stationCount = if (podcastFacets) 0 else count, podcastCount = if (podcastFacets) count else 0)
        }

    private class Page<T>(val items: List<T>, val offset: Int, val limit: Int, val next: Int?)

    private fun <T> page(items: List<T>, params: Map<String, String>, defaultLimit: Int): Page<T> {
        val offset = params["offset"]?.toIntOrNull()?.coerceAtLeast(0) ?: 0
        val limit = params["limit"]?.toIntOrNull()?.coerceAtLeast(1) ?: defaultLimit
        val next = (offset + limit).takeIf { it < items.size }
        return Page(items.drop(offset).take(limit), offset, limit, next)
    }

    private fun answer(path: List<String>, params: Map<String, String>): String? {
        val code = (if (path.firstOrNull() == "podcasts") params["country"] else path.getOrNull(1))?.uppercase()
        if (code != null && code !in data.countries) return null
        return when {
            path == listOf("countries") -> json.encodeToString(CountryIndex.serializer(), CountryIndex(countries = data.countries.map { (c, country) ->
                CountryAvailability(c, country.name, country.stations.size, country.podcasts.size)
            }))
            code == null -> null
            path.size == 3 && path[2] == "catalog" -> json.encodeToString(CatalogSnapshot.serializer(), CatalogSnapshot(code, "stub",
                stations = stations(code).take(params["stationLimit"]?.toIntOrNull() ?: 30),
                podcasts = podcasts(code).take(params["podcastLimit"]?.toIntOrNull() ?: 20)))
            path.size == 3 && path[2] == "discovery" -> json.encodeToString(CountryDiscovery.serializer(), CountryDiscovery(code,
                data.countries.getValue(code).name,
                radio = stations(code).let { all -> RadioDiscovery(facets(all.flatMap { it.tags }), facets(all.map { it.region })) },
                podcasts = PodcastDiscovery(facets(podcasts(code).flatMap { it.genres }, podcastFacets = true))))
            path.size == 3 && path[2] == "stations" -> {
                val q = params["q"].orEmpty()
                val matches = stations(code).filter { station ->
                    station.name.contains(q, true) &&
                        (params["city"]?.equals(station.region, true) ?: true) &&
                        (params["genre"]?.let { genre -> station.tags.any { it.equals(genre, true) } } ?: true)
                }
                val page = page(matches, params, 50)
                json.encodeToString(StationPage.serializer(), StationPage(code, page.items, matches.size, page.offset,
                    page.limit, page.next != null, page.next))
            }
            path == listOf("podcasts", "search") -> {
                val q = params["q"].orEmpty()
                val matches = podcasts(code).filter { it.title.contains(q, true) || it.author.contains(q, true) }
                val page = page(matches, params, 30)
                json.encodeToString(PodcastSearchPage.serializer(), PodcastSearchPage(q, code, page.items,
                    page.offset, page.limit, page.next != null, page.next))
            }
            path.size == 4 && path[2] == "podcasts" -> {
                val podcasts = podcasts(code)
                val index = podcasts.indexOfFirst { it.sourceID == path[3] }.takeIf { it >= 0 } ?: return null
                val podcast = podcasts[index]
                val order = params["sort"] ?: "newest"
                val sorted = episodes(podcast, data.countries.getValue(code).podcasts[index]).sortedBy { it.publishedAt }.let { if (order == "oldest") it else it.reversed() }
                val page = page(sorted, params, 20)
                json.encodeToString(PodcastEpisodePage.serializer(), PodcastEpisodePage(podcast, page.items, sorted.size,
                    page.offset, page.limit, page.next != null, page.next, order))
            }
            else -> null
        }
    }

    private fun handle(exchange: HttpExchange) = exchange.use {
        val params = exchange.requestURI.rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }.associate { pair ->
            pair.substringBefore("=").let { URLDecoder.decode(it, "UTF-8") } to URLDecoder.decode(pair.substringAfter("=", ""), "UTF-8")
        }
        val body = answer(exchange.requestURI.path.trim('/').split("/"), params)
        val bytes = (body ?: """{"error":"not found"}""").toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(if (body == null) 404 else 200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    fun stop() = server.stop(0)

    companion object {
        /** Port 0 takes a free one; a stopped stub's port can be given to start it again there. */
        fun start(port: Int = 0): CatalogStub {
            val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            return CatalogStub(server).also { stub ->
                server.createContext("/") { stub.handle(it) }
                server.start()
            }
        }
    }
}

/*
 * Checks the request CatalogApi builds and which responses it rejects, using RecordingServer.
 * Properties initialize in declaration order, so the server's url is in radioselect.catalogUrl
 * before the api is constructed.
 */
package com.dallatia.radioselect.data

import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CatalogApiTest {
    private val server = RecordingServer().also { System.setProperty("radioselect.catalogUrl", it.url) }
    private val api = CatalogApi(Files.createTempDirectory("api").toFile())

    @After fun close() = server.close()

    /**
     * Worked case: offset -5 goes out as 0, TH becomes th in the path, " rock " is trimmed, the
     * blank filter is left out and limit 50 is sent. The total of 7 is read from the body even
     * though only one station came back.
     */
    @Test fun stationSearchSendsPathAndTrimmedFiltersAndLeavesBlankOnesOut() = runBlocking {
        server.body = """{"countryCode":"TH","stations":[{"id":"a","sourceID":"1","countryCode":"TH","name":"A","streamURL":"u"}],"total":7}"""
        val page = api.stations("TH", -5, " rock ", " ", "jazz")
        assertEquals("/v1/countries/th/stations", server.requests.single().path)
        assertEquals("offset=0&limit=50&q=rock&genre=jazz", server.requests.single().query)
        assertEquals(listOf("A"), page.stations.map { it.name })
        assertEquals(7, page.total)
    }

    /**
     * Both a 503 and a 200 labelled text/html must raise CatalogException rather than be parsed.
     */
    @Test fun badStatusAndNonJsonContentTypeRaiseCatalogException() {
        server.status = 503
        assertThrows(CatalogException::class.java) { runBlocking { api.countries() } }
        server.status = 200
        server.contentType = "text/html"
        assertThrows(CatalogException::class.java) { runBlocking { api.countries() } }
    }
}

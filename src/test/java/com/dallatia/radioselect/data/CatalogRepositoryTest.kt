/*
 * Checks CatalogRepository's on-disk cache of country catalogs and its fallback, fetching from
 * RecordingServer through radioselect.catalogUrl. Each step builds a new repository, so the test
 * shows that the cache is shared across instances.
 */
package com.dallatia.radioselect.data

import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CatalogRepositoryTest {
    private val server = RecordingServer().also { System.setProperty("radioselect.catalogUrl", it.url) }
    private val context by lazy { RuntimeEnvironment.getApplication() }

    @After fun close() = server.close()

    /**
     * Country codes match regardless of case: the catalog is refreshed as de and read back as DE
     * and de. The refresh that gets a 500 throws but leaves the saved catalog as it was.
     */
    @Test fun refreshWritesTheCacheAndAFailedRefreshKeepsIt() = runBlocking {
        server.body = """{"countryCode":"DE","stations":[{"id":"de-1","sourceID":"1","countryCode":"DE","name":"Berlin Beat","streamURL":"u"}]}"""
        val fresh = CatalogRepository(context).refreshCatalog("de")
        assertEquals(fresh, CatalogRepository(context).cachedCatalog("DE"))
        server.status = 500
        assertThrows(CatalogException::class.java) { runBlocking { CatalogRepository(context).refreshCatalog("DE") } }
        assertEquals(listOf("Berlin Beat"), CatalogRepository(context).cachedCatalog("de")?.stations?.map { it.name })
    }

    /**
     * The cache files are overwritten with broken JSON. DE then reads as null, and FR, with no
     * file, is null too. TH falls back to the seed, marked by source seed and code TH.
     */
    @Test fun corruptCacheReadsAsNullAndOnlyThailandFallsBackToTheSeed() = runBlocking {
        val repository = CatalogRepository(context)
        File(context.filesDir, "catalog-cache/catalog-DE.json").writeText("{not json")
        File(context.filesDir, "catalog-cache/catalog-TH.json").writeText("{not json")
        assertNull(repository.cachedCatalog("DE"))
        assertNull(repository.cachedCatalog("FR"))
        val seed = repository.cachedCatalog("th")
        assertEquals("seed", seed?.source)
        assertEquals("TH", seed?.countryCode)
    }
}

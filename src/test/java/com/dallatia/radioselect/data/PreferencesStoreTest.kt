/*
 * Checks PreferencesStore's favorites, recents and country choice, and that a second store on the
 * same context reads back what the first wrote. One test changes the device locale, so the locale
 * is saved when the instance is built and restored after each test.
 */
package com.dallatia.radioselect.data

import android.content.Context
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PreferencesStoreTest {
    private val context by lazy { RuntimeEnvironment.getApplication() }
    private val store by lazy { PreferencesStore(context) }
    private val defaultLocale = Locale.getDefault()

    private fun station(id: String, name: String = id) = Station(id, id, countryCode = "TH", name = name, streamURL = "u")

    @After fun restoreLocale() = Locale.setDefault(defaultLocale)

    /**
     * Toggling goes by id. Toggling a then b gives [b, a]; toggling a again, though renamed,
     * removes it and leaves [b]. Podcast favorites are a separate list.
     */
    @Test fun favoritesToggleByIdNewestFirst() {
        store.toggleFavorite(station("a"))
        assertEquals(listOf("b", "a"), store.toggleFavorite(station("b")).map { it.id })
        assertEquals(listOf("b"), store.toggleFavorite(station("a", "renamed")).map { it.id })
        val podcast = Podcast("p", "p", countryCode = "TH", title = "P")
        assertEquals(listOf(podcast), store.toggleFavorite(podcast))
        assertEquals(listOf(podcast), PreferencesStore(context).favoritePodcasts())
    }

    /**
     * Recording s1 to s22 leaves s22 down to s3, twenty items. Recording s10 again moves it to the
     * front instead of adding a copy, giving s10, s22, s21 first and still twenty items.
     */
    @Test fun recentsAreDeduplicatedAndCappedAtTwenty() {
        (1..22).forEach { store.recordRecent(station("s$it")) }
        val recents = store.recordRecent(station("s10"))
        assertEquals(20, recents.size)
        assertEquals(listOf("s10", "s22", "s21"), recents.take(3).map { it.id })
        assertEquals(recents, PreferencesStore(context).recentStations())
    }

    @Test fun corruptJsonReadsAsEmpty() {
        // Malformed JSON is written straight under the store's key. commit writes synchronously,
        // so the read that follows sees it.
        context.getSharedPreferences("radioselect", Context.MODE_PRIVATE).edit().putString("favoriteStations", "[{oops").commit()
        assertTrue(store.favoriteStations().isEmpty())
    }

    /**
     * Device locale de-DE gives DE, and a saved fr is upper-cased to FR. xyz is not used, so the
     * device country returns. An English locale has no country, which leaves TH.
     */
    @Test fun selectedCountryFallsBackToTheDeviceThenThailand() {
        Locale.setDefault(Locale("de", "DE"))
        assertEquals("DE", store.selectedCountry)
        store.selectCountry("fr")
        assertEquals("FR", store.selectedCountry)
        store.selectCountry("xyz")
        assertEquals("DE", store.selectedCountry)
        Locale.setDefault(Locale.ENGLISH)
        assertEquals("TH", store.selectedCountry)
    }
}

/*
 * Checks what MainActivity shows at launch from values written to PreferencesStore beforehand: the
 * saved country's catalog with stored favorites and recents, the offline fallback, the country
 * picker, and a favorite that persists across relaunches. Each launch sits inside use, so its
 * scenario is closed before the test writes preferences again or launches anew.
 */
package com.dallatia.radioselect

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.dallatia.radioselect.data.PreferencesStore
import com.dallatia.radioselect.data.Station
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class StartTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val preferences by lazy { PreferencesStore(RuntimeEnvironment.getApplication()) }
    private var stub = startCatalogStub().also { forgetEarlierApplication() }

    @After fun stop() = stub.stop()

    /**
     * Recents are asserted without waiting, since they are read from preferences; the station list
     * needs the catalog, so the test waits for it.
     */
    @Test fun startShowsTheSavedCountrysCatalogWithFavoritesAndRecentsFromPreferences() {
        preferences.selectCountry("DE")
        preferences.toggleFavorite(Station("x1", "x1", countryCode = "DE", name = "Saved Favorite", streamURL = "u"))
        preferences.recordRecent(Station("x2", "x2", countryCode = "DE", name = "Saved Recent", streamURL = "u"))
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("Saved Recent").assertExists()
            compose.waitFor("Berlin Beat")
            compose.onNodeWithText("Germany", substring = true).assertExists()
            compose.onNodeWithText("Library").performClick()
            compose.onNodeWithText("Saved Favorite").assertExists()
        }
    }

    /**
     * With the stub down, Thailand still shows the built-in seed with an offline note. Japan,
     * which has no seed, shows the error until a restarted stub answers the Retry.
     */
    @Test fun unreachableCatalogShowsTheSeedForThailandAndAnErrorWithRetryElsewhere() {
        stub.stop()
        preferences.selectCountry("TH")
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitFor("Bangkok City Radio")
            compose.onNodeWithText("Offline: showing the saved catalog").assertExists()
        }
        preferences.selectCountry("JP")
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitFor("The catalog could not be loaded.")
            // Started on the old port, so the retry reaches the address the failed request used.
            stub = startCatalogStub(stub.port)
            compose.onNodeWithText("Retry").performClick()
            compose.waitFor("Tokyo City FM")
        }
    }

    @Test fun pickerSwitchesTheCountryAndSavesIt() {
        preferences.selectCountry("TH")
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitFor("Bangkok Wave Pop 1")
            compose.onNodeWithContentDescription("Settings").performClick()
            compose.waitFor("Japan", substring = true)
            // Picks Japan's row by its count line; the wait for a Japanese station and the final
            // assertion show that the choice took effect and was saved.
            compose.onNodeWithText("3 stations • 1 podcasts").performClick()
            compose.waitFor("Tokyo City FM")
        }
        assertEquals("JP", preferences.selectedCountry)
    }

    @Test fun favoriteToggledOnHomeShowsInTheLibraryAfterARestart() {
        preferences.selectCountry("TH")
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitFor("Bangkok Wave Pop 1")
            // The button's description flips from Add to Remove. The second launch is a new
            // activity, so finding Remove there shows that the favorite was stored.
            compose.onNodeWithContentDescription("Add Bangkok Wave Pop 1 to favorites").performClick()
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("Library").performClick()
            compose.onNodeWithContentDescription("Remove Bangkok Wave Pop 1 from favorites").assertExists()
        }
    }
}

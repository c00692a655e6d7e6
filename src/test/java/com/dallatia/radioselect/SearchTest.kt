/*
 * Drives MainActivity under Robolectric against the catalog stub to check station search with
 * query and genre filters, paging with Load more, the empty and failed states with Retry, podcast
 * search and the podcast episode screen. Before each test the country TH is saved and the activity
 * launched, and each test starts only once a Thai station from the first catalog load is on
 * screen. Tests that cut the network stop the stub and later start a new one on its old port.
 */
package com.dallatia.radioselect

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.dallatia.radioselect.data.PreferencesStore
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Fixes width, height and density, so layout, and with it which nodes need scrolling, is the same
 * on every run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class SearchTest {
    /**
     * An empty rule starts no activity; each test launches MainActivity itself, after the
     * preferences are written.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private var stub = startCatalogStub().also { forgetEarlierApplication() }
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before fun launch() {
        // Written before launch so that the first catalog request is for Thailand.
        PreferencesStore(RuntimeEnvironment.getApplication()).selectCountry("TH")
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.waitFor("Bangkok Wave Pop 1")
    }

    @After fun stop() {
        scenario.close()
        stub.stop()
    }

    /**
     * Replaces the whole text of the one editable field; onNode fails if none or several match.
     */
    private fun type(text: String) = compose.onNode(hasSetTextAction()).performTextReplacement(text)

    /**
     * Scrolls the one scrollable container until an item with this text is composed, and throws if
     * none is found, which the waitUntil calls treat as "not yet".
     */
    private fun scrollTo(text: String) = compose.onNode(hasScrollAction()).performScrollToNode(hasText(text))

    /** Calls the view model in one main-thread step, so no response can land between the calls. */
    private fun viewModel(calls: AppViewModel.() -> Unit) =
        scenario.onActivity { ViewModelProvider(it)[AppViewModel::class.java].calls() }

    /** Lets a cancelled request's response arrive and its coroutine end on the main looper. */
    private fun settle() {
        // Real time rather than compose idling, since the stub answers on its own thread, which
        // the rule does not wait on; waitForIdle then runs what the response queued on the main
        // thread.
        Thread.sleep(1_000)
        compose.waitForIdle()
    }

    /**
     * The totals come from the response's total, not the page size: the stub counts every station
     * whose name contains the query and, once the chip is on, that also carries the genre tag.
     */
    @Test fun queryAndGenreFilterStationsWithTheirTotal() {
        compose.onNodeWithText("Search").performClick()
        type("Bangkok")
        compose.waitFor("12 stations")
        compose.onNodeWithText("jazz").performClick()
        compose.waitFor("2 stations")
        compose.onNodeWithText("Bangkok Breeze Jazz 16").assertExists()
        compose.onNodeWithText("Bangkok Star Jazz 46").assertExists()
    }

    /**
     * With no query the list shows the country's full total, and Load more must add the next
     * offset's stations below those already shown.
     */
    @Test fun loadMoreAppendsTheNextPage() {
        compose.onNodeWithText("Browse radio").performClick()
        compose.waitFor("56 stations")
        scrollTo("Load more")
        compose.onNodeWithText("Load more").performClick()
        // Retried for up to ten seconds, because the scroll throws until the next page has
        // arrived.
        compose.waitUntil(10_000) { runCatching { scrollTo("Bangkok Breeze Rock 56") }.isSuccess }
        scrollTo("Chiang Mai Sky Rock 2")
    }

    /**
     * After the stub stops, a new query fails. The stub is then restarted on the old port, so
     * Retry repeats the Phuket search and shows its total.
     */
    @Test fun noMatchShowsTheEmptyStateAndAFailedSearchRetries() {
        compose.onNodeWithText("Search").performClick()
        type("zzz")
        compose.waitFor("No results")
        stub.stop()
        type("Phuket")
        compose.waitFor("The search failed.")
        stub = startCatalogStub(stub.port)
        compose.onNodeWithText("Retry").performClick()
        compose.waitFor("11 stations")
    }

    @Test fun podcastQueryOfTwoCharactersSearchesAndOneShowsTheCatalogs() {
        compose.onNodeWithText("Search").performClick()
        compose.onNodeWithText("Podcasts").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("Ba")
        // Passes once the search results have replaced the catalog list: a catalog podcast that
        // does not match is gone and the match is shown exactly once.
        compose.waitUntil(10_000) {
            compose.onAllNodesWithTextCount("Thai Kitchen Talk") == 0 && compose.onAllNodesWithTextCount("Bangkok After Dark") == 1
        }
        // Cutting the query to one character brings back the catalog podcasts, including ones that
        // did not match.
        type("B")
        compose.waitFor("Thai Kitchen Talk")
        compose.onNodeWithText("Mekong Stories").assertExists()
    }

    @Test fun shorteningThePodcastQueryDuringItsSearchKeepsTheCatalogs() {
        compose.onNodeWithText("Search").performClick()
        compose.onNodeWithText("Podcasts").performClick()
        // Both calls in one step leave the two-character search in flight when the query shrinks,
        // so its late answer must not replace the catalogs.
        viewModel {
            searchPodcasts("Ba")
            searchPodcasts("B")
        }
        settle()
        compose.onNodeWithText("Thai Kitchen Talk").assertExists()
    }

    /**
     * The genre chip alone matches more stations than the Bangkok search with the same genre; the
     * city chip then filters by region rather than by name.
     */
    @Test fun genreAndCityChipsOnHomeOpenTheFilteredStations() {
        compose.onNodeWithText("jazz").performClick()
        compose.waitFor("9 stations")
        compose.onNodeWithText("Home").performClick()
        compose.onNodeWithText("Phuket").performClick()
        compose.waitFor("11 stations")
        compose.onNodeWithText("Phuket Lotus News 3").assertExists()
    }

    /**
     * Episodes open newest first. Oldest reloads them in reverse, and Load more fetches the later
     * page in that order. Switching back to Newest while the stub is down must fail, and Retry
     * must then reload that order.
     */
    @Test fun podcastOpensWithEpisodesReordersPagesRetriesAndCloses() {
        compose.onNodeWithText("Search").performClick()
        compose.onNodeWithText("Podcasts").performClick()
        compose.onNodeWithText("Bangkok After Dark").performClick()
        compose.waitFor("Night Shift 24")
        compose.onNodeWithText("Oldest").performClick()
        compose.waitFor("Night Shift 1")
        scrollTo("Load more")
        compose.onNodeWithText("Load more").performClick()
        compose.waitUntil(10_000) { runCatching { scrollTo("Night Shift 24") }.isSuccess }
        stub.stop()
        scrollTo("Newest")
        compose.onNodeWithText("Newest").performClick()
        compose.waitFor("The episodes could not be loaded.")
        stub = startCatalogStub(stub.port)
        compose.onNodeWithText("Retry").performClick()
        compose.waitFor("Night Shift 24")
        // Back leaves the episode screen for the podcast list, whose catalog entries show again.
        compose.onNodeWithContentDescription("Back").performClick()
        compose.waitFor("Thai Kitchen Talk")
    }

    @Test fun reorderingWhileEpisodesLoadShowsNoFailure() {
        // podcastResults already holds the catalog podcasts after launch; first throws if the
        // title is missing. Opening and reordering in one step supersede the newest-first request
        // while it is still in flight.
        viewModel {
            openPodcast(state.value.podcastResults.first { it.title == "Bangkok After Dark" })
            setEpisodeOrder("oldest")
        }
        compose.waitFor("Night Shift 1")
        settle()
        // The superseded request, which settle lets finish, must not surface as a load error.
        compose.onNodeWithText("The episodes could not be loaded.").assertDoesNotExist()
    }
}

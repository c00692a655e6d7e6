package com.dallatia.radioselect

import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.dallatia.radioselect.data.PreferencesStore
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class PlaybackTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val stub = startCatalogStub().also { forgetEarlierApplication() }
    private val players = mutableListOf<ShadowMediaPlayer>()
    private val preferences by lazy { PreferencesStore(RuntimeEnvironment.getApplication()) }
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before fun launch() {
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        preferences.selectCountry("TH")
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.waitFor("Bangkok Wave Pop 1")
    }

    @After fun stop() {
        scenario.close()
        stub.stop()
    }

    private fun playing() = players.last().run { state to dataSource }

    @Test fun tappedStationPlaysItsFirstStreamAndIsRecordedAsRecent() {
        makePlayable("${stub.url}streams/th-1")
        makePlayable("${stub.url}streams/th-1/backup")
        compose.onNodeWithText("Bangkok Wave Pop 1").performClick()
        compose.waitForIdle()
        assertEquals(ShadowMediaPlayer.State.STARTED to DataSource.toDataSource("${stub.url}streams/th-1"), playing())
        compose.onNodeWithContentDescription("Stop").assertExists()
        compose.onNodeWithText("Recently played").assertExists()
        assertEquals("th-1", preferences.recentStations().first().id)
        compose.onNodeWithText("Library").performClick()
        compose.onNodeWithContentDescription("Add Bangkok Wave Pop 1 to favorites").assertExists()
    }

    @Test fun failingStreamMovesToTheNextAndStopStops() {
        makePlayable("${stub.url}streams/th-1/backup")
        compose.onNodeWithText("Bangkok Wave Pop 1").performClick()
        compose.waitForIdle()
        assertEquals(ShadowMediaPlayer.State.STARTED to DataSource.toDataSource("${stub.url}streams/th-1/backup"), playing())
        compose.onNodeWithContentDescription("Stop").performClick()
        compose.waitForIdle()
        assertEquals(ShadowMediaPlayer.State.END, players.last().state)
        compose.onNodeWithContentDescription("Stop").assertDoesNotExist()
    }

    @Test fun tappedEpisodePlaysAndItsEndPlaysTheNext() {
        makePlayable("${stub.url}audio/th-pod1-e24", durationMs = 1_000)
        makePlayable("${stub.url}audio/th-pod1-e23")
        compose.onNodeWithText("Search").performClick()
        compose.onNodeWithText("Podcasts").performClick()
        compose.onNodeWithText("Bangkok After Dark").performClick()
        compose.waitFor("Night Shift 24")
        compose.onNodeWithText("Night Shift 24").performClick()
        compose.waitForIdle()
        assertEquals(ShadowMediaPlayer.State.STARTED to DataSource.toDataSource("${stub.url}audio/th-pod1-e24"), playing())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(ShadowMediaPlayer.State.STARTED to DataSource.toDataSource("${stub.url}audio/th-pod1-e23"), playing())
        // its row and what plays
        assertEquals(2, compose.onAllNodesWithTextCount("Night Shift 23"))
    }
}

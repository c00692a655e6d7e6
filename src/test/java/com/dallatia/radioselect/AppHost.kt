package com.dallatia.radioselect

import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.ViewModelProvider
import com.dallatia.radioselect.stubs.CatalogStub
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** The host's part of the start: the catalog stand-in runs and the app's catalogUrl setting points at it. */
fun startCatalogStub(port: Int = 0): CatalogStub =
    CatalogStub.start(port).also { System.setProperty("radioselect.catalogUrl", it.url) }

/**
 * Robolectric gives each test a new Application, but AndroidViewModelFactory keeps the first one
 * it saw in a static, so later tests' view models would read the first test's files: forget it.
 */
fun forgetEarlierApplication() = ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
    .apply { isAccessible = true }.set(null, null)

/** Makes a URL playable by Robolectric's MediaPlayer, lasting durationMs. */
fun makePlayable(url: String, durationMs: Int = 60_000) =
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(durationMs, 0))

/** Waits, letting the main looper run, until a node with this text (or description) shows. */
fun ComposeTestRule.waitFor(text: String, substring: Boolean = false, description: Boolean = false) = waitUntil(10_000) {
    shadowOf(Looper.getMainLooper()).idle()
    (if (description) onAllNodesWithContentDescription(text, substring) else onAllNodesWithText(text, substring))
        .fetchSemanticsNodes().isNotEmpty()
}

fun ComposeTestRule.onAllNodesWithTextCount(text: String) = onAllNodesWithText(text).fetchSemanticsNodes().size

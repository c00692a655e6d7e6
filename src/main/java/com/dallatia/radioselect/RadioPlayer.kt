/*
 * Plays one thing at a time on the framework's MediaPlayer: a station's stream candidates in order,
 * moving to the next one when a stream fails, or a list of podcast episodes from an index, moving
 * to the next one when an episode ends. nowPlaying holds the title on air, null while stopped.
 */
package com.dallatia.radioselect

import android.media.MediaPlayer
import com.dallatia.radioselect.data.PodcastEpisode
import com.dallatia.radioselect.data.Station
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class RadioPlayer {
    private var mediaPlayer: MediaPlayer? = null
    private val mutableNowPlaying = MutableStateFlow<String?>(null)
    val nowPlaying: StateFlow<String?> = mutableNowPlaying.asStateFlow()

    fun playStation(station: Station) =
        play(station.streamCandidates.map { station.name to it }, 0, nextOnCompletion = false)

    fun playEpisodes(episodes: List<PodcastEpisode>, index: Int) =
        play(episodes.map { it.title to it.audioURL }, index, nextOnCompletion = true)

    fun stop() {
        mediaPlayer?.release()
        mediaPlayer = null
        mutableNowPlaying.value = null
    }

    /**
     * Plays queue[index], a title and a URL; past the end of the queue it stays stopped.
     */
    private fun play(queue: List<Pair<String, String>>, index: Int, nextOnCompletion: Boolean) {
        stop()
        val (title, url) = queue.getOrNull(index) ?: return
        val player = MediaPlayer()
        mediaPlayer = player
        mutableNowPlaying.value = title
        player.setOnPreparedListener { it.start() }
        player.setOnErrorListener { _, _, _ -> play(queue, index + 1, nextOnCompletion); true }
        player.setOnCompletionListener { if (nextOnCompletion) play(queue, index + 1, true) else stop() }
        try {
            player.setDataSource(url)
            player.prepareAsync()
        } catch (e: Exception) {
            play(queue, index + 1, nextOnCompletion)
        }
    }
}

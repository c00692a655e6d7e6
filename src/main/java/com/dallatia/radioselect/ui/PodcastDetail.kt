/*
 * Shows the detail screen for the podcast selected in the UI state. It has a header with back and
 * favorite buttons, then artwork with the title, author and episode count, then an optional
 * summary and the newest/oldest order chips. Below those come an error banner, the episode list,
 * and a last row that shows loading, an empty message or a load-more button. The screen keeps no
 * state of its own: what appears depends only on RadioSelectUiState fields, and every action is
 * passed up through the callbacks. Playing an episode sends onPlayEpisode the whole current list
 * together with the tapped index.
 */
package com.dallatia.radioselect.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.FavoriteBorder
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.TextButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.dallatia.radioselect.R
import com.dallatia.radioselect.RadioSelectUiState
import com.dallatia.radioselect.data.Podcast
import com.dallatia.radioselect.data.PodcastEpisode
import com.dallatia.radioselect.ui.theme.RadioSelectColors

@Composable
internal fun PodcastDetailScreen(
    state: RadioSelectUiState,
    onBack: () -> Unit,
    onToggleFavorite: () -> Unit,
    onOrder: (String) -> Unit,
    onPlayEpisode: (List<PodcastEpisode>, Int) -> Unit,
    onLoadMore: () -> Unit,
    onRetry: () -> Unit,
) {
    // With no selected podcast the composable returns before emitting anything, so the screen
    // stays blank.
    val podcast = state.selectedPodcast ?: return
    // Favorite status is matched by id, so a different Podcast instance with the same id still
    // counts as a favorite.
    val isFavorite = state.favoritePodcasts.any { it.id == podcast.id }
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        LazyColumn(
            modifier = Modifier.fillMaxSize().widthIn(max = 920.dp).statusBarsPadding(),
            contentPadding = PaddingValues(16.dp, 8.dp, 16.dp, 36.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = onBack) { backIcon() }
                    Text(stringResource(R.string.podcasts), Modifier.weight(1f), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                    // The icon, its accessibility description and its tint all depend on
                    // isFavorite, so an already-favorite podcast shows the filled icon with the
                    // remove wording.
                    IconButton(onClick = onToggleFavorite) {
                        Icon(
                            if (isFavorite) Icons.Rounded.Favorite else Icons.Rounded.FavoriteBorder,
                            stringResource(if (isFavorite) R.string.remove_favorite else R.string.add_favorite, podcast.title),
                            tint = if (isFavorite) RadioSelectColors.favorite else RadioSelectColors.primary,
                        )
                    }
                }
            }
            item {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    PodcastArtwork(podcast, 124.dp)
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text(podcast.title, fontWeight = FontWeight.Black, style = MaterialTheme.typography.headlineSmall, maxLines = 3, overflow = TextOverflow.Ellipsis)
                        if (podcast.author.isNotBlank()) Text(podcast.author, color = RadioSelectColors.secondary, style = MaterialTheme.typography.bodyLarge, maxLines = 2, overflow = TextOverflow.Ellipsis)
                        // The shown count is the larger of the loaded total and the podcast's own
                        // count. For example, episodeTotal 0 with episodeCount 42 shows 42, while
                        // a total of 50 beats 42. The same number picks the plural form and fills
                        // its placeholder.
                        Text(
                            pluralStringResource(R.plurals.episode_count, state.episodeTotal.coerceAtLeast(podcast.episodeCount), state.episodeTotal.coerceAtLeast(podcast.episodeCount)),
                            color = RadioSelectColors.signal,
                            style = MaterialTheme.typography.labelLarge,
                        )
                    }
                }
            }
            // The summary item is added only for non-blank text and is cut to five lines.
            if (podcast.summary.isNotBlank()) item {
                Text(podcast.summary, color = RadioSelectColors.secondary, style = MaterialTheme.typography.bodyLarge, maxLines = 5, overflow = TextOverflow.Ellipsis)
            }
            item {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(stringResource(R.string.episodes), Modifier.weight(1f), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
                    // The order is compared as the plain strings "newest" and "oldest", so any
                    // other value leaves both chips unselected. A tap only reports the order; the
                    // chip's selection changes when the state does.
                    FilterChip(selected = state.episodeOrder == "newest", onClick = { onOrder("newest") }, label = { newestLabel() })
                    FilterChip(selected = state.episodeOrder == "oldest", onClick = { onOrder("oldest") }, label = { oldestLabel() })
                }
            }
            // The banner sits above the list, so episodes that are already loaded still show
            // beneath it.
            if (state.episodeLoadFailed) item {
                StatusBanner(stringResource(R.string.podcast_error), retryLabel = stringResource(R.string.retry), onRetry = onRetry)
            }
            // The list is read once so that each row's click passes the same list its index refers
            // to.
            val episodes = state.episodes
        // Rows are keyed by episode id, so ids must be unique within the list; LazyColumn throws
        // on duplicate keys.
        itemsIndexed(episodes, key = { _, episode -> episode.id }) { index, episode ->
                EpisodeRow(episode, onPlay = { onPlayEpisode(episodes, index) })
            }
			when {
				// Only the first matching case adds the last item. Loading wins over everything.
				// The empty state follows, but only without an error, since the banner already
				// covers that case. Load more comes last, when a next offset exists. For example,
				// an empty list that is still loading shows only the loading placeholder.
				state.isEpisodeLoadingMore -> item { loadingPlaceholder() }
				state.episodes.isEmpty() && !state.episodeLoadFailed -> item {
                EmptyPlaceholder(
                    icon = null,
                    title = R.string.no_episodes_title,
                    body = R.string.no_episodes_body,
					actionLabel = null,
					onAction = null,
				)
			}
			// A non-null offset is the only sign that more pages exist; the button calls
			// onLoadMore without passing the offset.
			state.episodeNextOffset != null -> item {
				TextButton(onLoadMore, modifier = Modifier.fillMaxWidth()) { loadMoreLabel() }
			}
		}
        }
    }
}

/**
 * The whole row and its play button both call the same onPlay and share the same spoken label.
 */
@Composable
private fun EpisodeRow(episode: PodcastEpisode, onPlay: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(true, stringResource(R.string.play_named, episode.title), onClick = onPlay)
            .padding(vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(episode.title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium, maxLines = 2, overflow = TextOverflow.Ellipsis)
			// publishedAt is cut to its first ten characters, and a blank date or duration is
			// dropped. When both remain they are joined with a bullet; a fifteen-character date
			// becomes ten characters before the bullet and the duration. When neither remains, the
			// meta line is skipped.
			val meta = listOfNotNull(episode.publishedAt?.take(10)?.takeIf { it.isNotBlank() }, episode.durationLabel.takeIf { it.isNotBlank() }).joinToString(" • ")
			if (meta.isNotBlank()) Text(meta, color = RadioSelectColors.secondary, style = MaterialTheme.typography.bodySmall)
			if (episode.summary.isNotBlank()) Text(episode.summary, color = RadioSelectColors.secondary, style = MaterialTheme.typography.bodyMedium, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
        FilledIconButton(onClick = onPlay, enabled = true) {
            Icon(Icons.Rounded.PlayArrow, contentDescription = stringResource(R.string.play_named, episode.title))
        }
	}
}

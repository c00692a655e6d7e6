/*
 * The app's screens and the small pieces they share: banners, headers, empty and loading rows, and
 * podcast artwork. Text comes from string resources and colours from RadioSelectColors.
 */
package com.dallatia.radioselect.ui

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.dallatia.radioselect.data.Podcast
import com.dallatia.radioselect.ui.theme.RadioSelectColors

/**
 * A message on a raised strip, with a retry button when both retryLabel and onRetry are given.
 */
@Composable
internal fun StatusBanner(text: String, retryLabel: String? = null, onRetry: (() -> Unit)? = null) {
    Row(
        Modifier.fillMaxWidth().clip(MaterialTheme.shapes.medium).background(RadioSelectColors.SurfaceElevated)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text, Modifier.weight(1f), color = RadioSelectColors.secondary, style = MaterialTheme.typography.bodyMedium)
        if (retryLabel != null && onRetry != null) TextButton(onRetry) { Text(retryLabel) }
    }
}

@Composable
internal fun SectionHeader(text: String) {
    Text(text, Modifier.padding(top = 12.dp), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
}

@Composable
internal fun EmptyState(title: String, hint: String) {
    Column(
        Modifier.fillMaxWidth().padding(vertical = 32.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        Text(hint, color = RadioSelectColors.secondary, style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
internal fun LoadingRow() {
    Box(Modifier.fillMaxWidth().padding(vertical = 24.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}

/**
 * The cover from coverURL; a tile with the title's first letter while the URL is blank or the load
 * failed.
 */
@Composable
internal fun PodcastArtwork(podcast: Podcast, size: Dp) {
    var failed by remember(podcast.coverURL) { mutableStateOf(false) }
    val modifier = Modifier.size(size).clip(MaterialTheme.shapes.medium)
    if (podcast.coverURL.isBlank() || failed) {
        Box(modifier.background(RadioSelectColors.SurfaceSelected), contentAlignment = Alignment.Center) {
            Text(podcast.title.take(1).uppercase(), color = RadioSelectColors.signal, fontWeight = FontWeight.Black, style = MaterialTheme.typography.headlineMedium)
        }
    } else {
        AsyncImage(podcast.coverURL, null, modifier, contentScale = ContentScale.Crop, onError = { failed = true })
    }
}

/**
 * An EmptyState from string resources, under an optional icon and above an optional action.
 */
@Composable
internal fun emptyPlaceholder(
    icon: ImageVector?,
    @StringRes title: Int,
    @StringRes body: Int,
    @StringRes actionLabel: Int?,
    onAction: (() -> Unit)?,
) {
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        if (icon != null) Icon(icon, null, Modifier.size(40.dp), tint = RadioSelectColors.secondary)
        EmptyState(stringResource(title), stringResource(body))
        if (actionLabel != null && onAction != null) TextButton(onAction) { Text(stringResource(actionLabel)) }
    }
}

/*
 * Holds composable UI pieces as top-level lambda values. Screens pass them into slots such as tab
 * labels, icons, lazy-list items, card bodies and button labels. Because each value is created
 * once, the same lambda instance is handed over on every composition instead of a new one being
 * built in place. The receiver type decides where a value fits: `LazyItemScope` ones go where
 * lazy-list item content is expected, `ColumnScope` and `RowScope` ones fill column and row slots,
 * and plain ones fill icon or label slots. All text is resolved through `stringResource` while
 * composing, and no value shares state with another, so the order of use does not matter.
 */
package com.dallatia.radioselect.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material.icons.rounded.Clear
import androidx.compose.material.icons.rounded.LocationOn
import androidx.compose.material.icons.rounded.Radio
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dallatia.radioselect.R
import com.dallatia.radioselect.ui.theme.RadioSelectColors

// Stateless composable content shared by the screens; none of it captures anything.

internal val settingsIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Rounded.Settings,
        contentDescription = stringResource(R.string.settings)
    )
}

/**
 * Wraps the offline-cache message in `StatusBanner`; the `LazyItemScope` receiver means it can
 * only be passed where lazy-list item content is accepted.
 */
internal val offlineCacheBannerItem: @Composable LazyItemScope.() -> Unit = {
    StatusBanner(stringResource(R.string.offline_cache))
}

/**
 * Centres a spinner above a caption, 12dp apart, with 56dp of padding both above and below the
 * pair.
 */
internal val refreshingItem: @Composable LazyItemScope.() -> Unit = {
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 56.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CircularProgressIndicator()
        Text(
            text = stringResource(R.string.refreshing),
            color = RadioSelectColors.secondary
        )
    }
}

internal val recentlyPlayedHeaderItem: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(stringResource(R.string.recently_played))
}

internal val findYourSoundHeaderItem: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(stringResource(R.string.find_your_sound))
}

/**
 * The `ColumnScope` receiver only lets this fit a column-style slot; the body itself is a single
 * `Row`.
 */
internal val browseRadioCardContent: @Composable ColumnScope.() -> Unit = {
    Row(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A 52dp rounded tile whose background is the `signal` colour at 13% alpha, behind an icon
        // tinted with full `signal`, so both come from one colour.
        Box(
            modifier = Modifier.size(52.dp).clip(
                MaterialTheme.shapes.medium
            ).background(
                RadioSelectColors.signal.copy(alpha = 0.13f)
            ),
            contentAlignment = Alignment.Center
        ) {
            // The description is null because the title text next to it already says what the card
            // is.
            Icon(
                imageVector = Icons.Rounded.Search,
                contentDescription = null,
                tint = RadioSelectColors.signal
            )
        }
        // `weight(1f)` gives this column whatever width is left after the tile, the chevron and
        // the 14dp gaps. That keeps the chevron at the end edge, and long text wraps rather than
        // pushing the chevron out.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.browse_radio),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge
            )
            // The subtitle uses `secondary` colour and body style so it reads below the bold
            // title.
            Text(
                text = stringResource(R.string.browse_radio_subtitle),
                color = RadioSelectColors.secondary,
                style = MaterialTheme.typography.bodyLarge
            )
        }
        Icon(
            imageVector = Icons.Rounded.ChevronRight,
            contentDescription = null,
            tint = RadioSelectColors.secondary
        )
    }
}

/**
 * Sized to 18dp; `radioTabIcon` uses the same size.
 */
internal val locationIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Rounded.LocationOn,
        contentDescription = null,
        modifier = Modifier.size(18.dp)
    )
}

internal val radioTabLabel: @Composable () -> Unit = {
    Text(text = stringResource(R.string.radio))
}

internal val radioTabIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Rounded.Radio,
        contentDescription = null,
        modifier = Modifier.size(18.dp)
    )
}

internal val podcastsTabLabel: @Composable () -> Unit = {
    Text(text = stringResource(R.string.podcasts))
}

/**
 * Unlike `clearSearchIcon`, this icon carries no content description.
 */
internal val searchIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Rounded.Search,
        contentDescription = null
    )
}

internal val clearSearchIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Rounded.Clear,
        contentDescription = stringResource(R.string.clear_search)
    )
}

/**
 * Shows the same text as `allSecondaryFilterLabel`, but each filter slot gets its own value.
 */
internal val allFilterLabel: @Composable () -> Unit = {
    Text(text = stringResource(R.string.all))
}

internal val allSecondaryFilterLabel: @Composable () -> Unit = {
    Text(text = stringResource(R.string.all))
}

/**
 * Stations and podcasts each have separate loading, empty and load-more values, even though their
 * content is the same.
 */
internal val stationsLoadingItem: @Composable LazyItemScope.() -> Unit = {
    LoadingRow()
}

/**
 * `EmptyState` gets the same no-results title and hint here as on the podcasts side.
 */
internal val stationsEmptyItem: @Composable LazyItemScope.() -> Unit = {
    EmptyState(
        title = stringResource(R.string.no_results),
        hint = stringResource(R.string.no_results_hint)
    )
}

internal val stationsLoadMoreLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.load_more))
}

internal val podcastsLoadingItem: @Composable LazyItemScope.() -> Unit = {
    LoadingRow()
}

internal val podcastsEmptyItem: @Composable LazyItemScope.() -> Unit = {
    EmptyState(
        title = stringResource(R.string.no_results),
        hint = stringResource(R.string.no_results_hint)
    )
}

internal val podcastsLoadMoreLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.load_more))
}

/**
 * The library title is plain `Text` in black weight and headline style, not a `SectionHeader`, so
 * it stands above the section headers.
 */
internal val libraryTitleItem: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = stringResource(R.string.tab_library),
        fontWeight = FontWeight.Black,
        style = MaterialTheme.typography.headlineLarge
    )
}

internal val favoriteStationsHeaderItem: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(stringResource(R.string.favorite_stations))
}

internal val favoritePodcastsHeaderItem: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(stringResource(R.string.favorite_podcasts))
}

/**
 * Shows the same string as `recentlyPlayedHeaderItem` but is kept as its own value for the library
 * list.
 */
internal val libraryRecentlyPlayedHeaderItem: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(stringResource(R.string.recently_played))
}

internal val backIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
        contentDescription = stringResource(R.string.back)
    )
}

internal val newestLabel: @Composable () -> Unit = {
    Text(text = stringResource(R.string.newest))
}

internal val oldestLabel: @Composable () -> Unit = {
    Text(text = stringResource(R.string.oldest))
}

/**
 * The podcast detail's loading row, the same `LoadingRow` as the search lists.
 */
internal val loadingPlaceholder: @Composable LazyItemScope.() -> Unit = {
    LoadingRow()
}

internal val loadMoreLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.load_more))
}

/*
 * The app's screens and the small pieces they share. The root puts Home, Search and Library under
 * a bottom navigation bar, with what plays and a stop button above it, and shows the country
 * picker or the opened podcast in their place. Every action goes to the AppViewModel or the
 * player; the screens keep only the search inputs. Text comes from string resources and colours
 * from RadioSelectColors.
 */
package com.dallatia.radioselect.ui

import androidx.activity.compose.BackHandler
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.FavoriteBorder
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.LibraryMusic
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.Stop
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.dallatia.radioselect.AppViewModel
import com.dallatia.radioselect.R
import com.dallatia.radioselect.RadioPlayer
import com.dallatia.radioselect.RadioSelectUiState
import com.dallatia.radioselect.StationQuery
import com.dallatia.radioselect.data.Podcast
import com.dallatia.radioselect.data.Station
import com.dallatia.radioselect.ui.theme.RadioSelectColors

@Composable
internal fun RadioSelectApp(viewModel: AppViewModel, player: RadioPlayer) {
    val state by viewModel.state.collectAsState()
    val nowPlaying by player.nowPlaying.collectAsState()
    var destination by rememberSaveable { mutableStateOf(TopDestination.Home) }
    var scope by rememberSaveable { mutableStateOf(SearchScope.Radio) }
    var pickingCountry by rememberSaveable { mutableStateOf(false) }
    // The search inputs start empty for each country, as the view model's own search does.
    var stationQuery by remember(state.selectedCountryCode) { mutableStateOf(StationQuery()) }
    var podcastQuery by remember(state.selectedCountryCode) { mutableStateOf("") }
    val searchRadio = { query: StationQuery ->
        stationQuery = query
        viewModel.searchStations(query.query, query.city, query.genre)
    }
    val openRadioSearch = {
        scope = SearchScope.Radio
        destination = TopDestination.Search
    }
    val rows = Rows(
        state,
        onPlay = { station ->
            player.playStation(station)
            viewModel.recordRecent(station)
        },
        onToggleStation = viewModel::toggleFavorite,
        onOpenPodcast = viewModel::openPodcast,
        onTogglePodcast = viewModel::toggleFavorite,
    )
    Scaffold(
        containerColor = RadioSelectColors.canvas,
        bottomBar = {
            Column {
                nowPlaying?.let { title -> NowPlayingBar(title, player::stop) }
                NavigationBar(containerColor = RadioSelectColors.canvasRaised) {
                    TopDestination.entries.forEach { item ->
                        val (icon, label) = when (item) {
                            TopDestination.Home -> Icons.Rounded.Home to R.string.tab_home
                            TopDestination.Search -> Icons.Rounded.Search to R.string.tab_search
                            TopDestination.Library -> Icons.Rounded.LibraryMusic to R.string.tab_library
                        }
                        NavigationBarItem(
                            selected = destination == item,
                            onClick = {
                                destination = item
                                pickingCountry = false
                                viewModel.closePodcast()
                            },
                            icon = { Icon(icon, null) },
                            label = { Text(stringResource(label)) },
                        )
                    }
                }
            }
        },
    ) { padding ->
        Box(Modifier.padding(padding)) {
            when {
                state.selectedPodcast != null -> {
                    BackHandler(onBack = viewModel::closePodcast)
                    PodcastDetailScreen(
                        state,
                        onBack = viewModel::closePodcast,
                        onToggleFavorite = { state.selectedPodcast?.let(viewModel::toggleFavorite) },
                        onOrder = viewModel::setEpisodeOrder,
                        onPlayEpisode = player::playEpisodes,
                        onLoadMore = viewModel::loadMoreEpisodes,
                        onRetry = viewModel::retryEpisodes,
                    )
                }
                pickingCountry -> {
                    BackHandler { pickingCountry = false }
                    CountryPicker(state, onClose = { pickingCountry = false }) { code ->
                        pickingCountry = false
                        viewModel.selectCountry(code)
                    }
                }
                destination == TopDestination.Home -> HomeScreen(
                    state, rows, viewModel,
                    onPickCountry = { pickingCountry = true },
                    onBrowse = openRadioSearch,
                    onGenre = { genre ->
                        openRadioSearch()
                        searchRadio(StationQuery(genre = genre))
                    },
                    onCity = { city ->
                        viewModel.requestCity(city)
                        openRadioSearch()
                    },
                )
                destination == TopDestination.Search -> SearchScreen(
                    state, rows, viewModel, scope, { scope = it },
                    stationQuery, searchRadio,
                    podcastQuery,
                    onPodcastQuery = { query ->
                        podcastQuery = query
                        viewModel.searchPodcasts(query)
                    },
                )
                else -> LibraryScreen(state, rows)
            }
        }
    }
}

/**
 * The station and podcast rows of every list, each knowing whether it is a favorite.
 */
private class Rows(
    val state: RadioSelectUiState,
    val onPlay: (Station) -> Unit,
    val onToggleStation: (Station) -> Unit,
    val onOpenPodcast: (Podcast) -> Unit,
    val onTogglePodcast: (Podcast) -> Unit,
) {
    fun LazyListScope.stations(stations: List<Station>) = items(stations) { station ->
        Row(
            Modifier.fillMaxWidth()
                .clickable(onClickLabel = stringResource(R.string.play_named, station.name)) { onPlay(station) }
                .padding(vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text(station.name, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                if (station.detailLine.isNotBlank()) Text(station.detailLine, color = RadioSelectColors.secondary, style = MaterialTheme.typography.bodyMedium)
            }
            FavoriteButton(state.favoriteStations.any { it.id == station.id }, station.name) { onToggleStation(station) }
        }
    }

    fun LazyListScope.podcasts(podcasts: List<Podcast>) = items(podcasts) { podcast ->
        Row(
            Modifier.fillMaxWidth().clickable { onOpenPodcast(podcast) }.padding(vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            PodcastArtwork(podcast, 56.dp)
            Column(Modifier.weight(1f)) {
                Text(podcast.title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium, maxLines = 2, overflow = TextOverflow.Ellipsis)
                if (podcast.author.isNotBlank()) Text(podcast.author, color = RadioSelectColors.secondary, style = MaterialTheme.typography.bodyMedium)
            }
            FavoriteButton(state.favoritePodcasts.any { it.id == podcast.id }, podcast.title) { onTogglePodcast(podcast) }
        }
    }
}

/**
 * The filled icon and the remove wording for a favorite, as on the podcast detail.
 */
@Composable
private fun FavoriteButton(isFavorite: Boolean, name: String, onToggle: () -> Unit) {
    IconButton(onClick = onToggle) {
        Icon(
            if (isFavorite) Icons.Rounded.Favorite else Icons.Rounded.FavoriteBorder,
            stringResource(if (isFavorite) R.string.remove_favorite else R.string.add_favorite, name),
            tint = if (isFavorite) RadioSelectColors.favorite else RadioSelectColors.primary,
        )
    }
}

@Composable
private fun NowPlayingBar(title: String, onStop: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().background(RadioSelectColors.surfaceSelected).padding(horizontal = 16.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Icon(Icons.Rounded.PlayArrow, null, tint = RadioSelectColors.signal)
        Text(title, Modifier.weight(1f), fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        IconButton(onClick = onStop) { Icon(Icons.Rounded.Stop, stringResource(R.string.stop)) }
    }
}

@Composable
private fun ScreenColumn(content: LazyListScope.() -> Unit) {
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        content = content,
    )
}

@Composable
private fun HomeScreen(
    state: RadioSelectUiState,
    rows: Rows,
    viewModel: AppViewModel,
    onPickCountry: () -> Unit,
    onBrowse: () -> Unit,
    onGenre: (String) -> Unit,
    onCity: (String) -> Unit,
) = ScreenColumn {
    item {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            locationIcon()
            Text(
                "${state.selectedCountry.flag} ${state.selectedCountry.localizedName}",
                Modifier.weight(1f),
                fontWeight = FontWeight.Black,
                style = MaterialTheme.typography.headlineSmall,
            )
            IconButton(onClick = onPickCountry) { settingsIcon() }
        }
    }
    if (state.isUsingCachedCatalog) item(content = offlineCacheBannerItem)
    if (state.homeFailed) item {
        StatusBanner(stringResource(R.string.home_error), stringResource(R.string.retry), viewModel::retryHome)
    }
    if (state.isHomeLoading) item(content = refreshingItem)
    item {
        Card(
            onClick = onBrowse,
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = RadioSelectColors.surfaceElevated),
            content = browseRadioCardContent,
        )
    }
    state.discovery?.radio?.let { radio ->
        item(content = findYourSoundHeaderItem)
        item { ChoiceRow(radio.genres.map { it.name }, onGenre) }
        item { ChoiceRow(radio.cities.map { it.name }, onCity) }
    }
    if (state.recentStations.isNotEmpty()) {
        item(content = recentlyPlayedHeaderItem)
        with(rows) { stations(state.recentStations) }
    }
    with(rows) { stations(state.catalog?.stations.orEmpty()) }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ChoiceRow(names: List<String>, onPick: (String) -> Unit) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        names.forEach { name -> SuggestionChip(onClick = { onPick(name) }, label = { Text(name) }) }
    }
}

/**
 * "All" first, selected while no value is; then one chip a value.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FilterRow(allLabel: @Composable () -> Unit, names: List<String>, selected: String, onSelect: (String) -> Unit) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        FilterChip(selected = selected.isEmpty(), onClick = { onSelect("") }, label = allLabel)
        names.forEach { name -> FilterChip(selected = selected == name, onClick = { onSelect(name) }, label = { Text(name) }) }
    }
}

@Composable
private fun CountryPicker(state: RadioSelectUiState, onClose: () -> Unit, onPick: (String) -> Unit) = ScreenColumn {
    item {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onClose) { backIcon() }
            Text(stringResource(R.string.choose_country), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
        }
    }
    items(state.countries) { country ->
        Column(Modifier.fillMaxWidth().clickable { onPick(country.code) }.padding(vertical = 8.dp)) {
            Text("${country.flag} ${country.localizedName}", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            Text(stringResource(R.string.country_counts, country.stationCount, country.podcastCount), color = RadioSelectColors.secondary)
        }
    }
}

@Composable
private fun SearchScreen(
    state: RadioSelectUiState,
    rows: Rows,
    viewModel: AppViewModel,
    scope: SearchScope,
    onScope: (SearchScope) -> Unit,
    stationQuery: StationQuery,
    onStationQuery: (StationQuery) -> Unit,
    podcastQuery: String,
    onPodcastQuery: (String) -> Unit,
) = Column {
    // A city asked for on home becomes the city filter, once.
    LaunchedEffect(state.cityRequest) {
        state.cityRequest?.let { city ->
            onStationQuery(StationQuery(city = city))
            viewModel.requestCity(null)
        }
    }
    TabRow(selectedTabIndex = scope.ordinal, containerColor = RadioSelectColors.canvas) {
        Tab(scope == SearchScope.Radio, { onScope(SearchScope.Radio) }, text = radioTabLabel, icon = radioTabIcon)
        Tab(scope == SearchScope.Podcasts, { onScope(SearchScope.Podcasts) }, text = podcastsTabLabel)
    }
    val radio = scope == SearchScope.Radio
    val text = if (radio) stationQuery.query else podcastQuery
    val onText = { value: String -> if (radio) onStationQuery(stationQuery.copy(query = value)) else onPodcastQuery(value) }
    OutlinedTextField(
        text, onText, Modifier.fillMaxWidth().padding(16.dp, 12.dp, 16.dp, 0.dp),
        placeholder = { Text(stringResource(R.string.tab_search)) },
        leadingIcon = searchIcon,
        trailingIcon = if (text.isEmpty()) null else ({ IconButton(onClick = { onText("") }, content = clearSearchIcon) }),
        singleLine = true,
    )
    ScreenColumn {
        if (radio) {
            item { FilterRow(allFilterLabel, state.discovery?.radio?.genres.orEmpty().map { it.name }, stationQuery.genre) { onStationQuery(stationQuery.copy(genre = it)) } }
            item { FilterRow(allSecondaryFilterLabel, state.discovery?.radio?.cities.orEmpty().map { it.name }, stationQuery.city) { onStationQuery(stationQuery.copy(city = it)) } }
            if (state.stationSearchFailed) item {
                StatusBanner(stringResource(R.string.search_error), stringResource(R.string.retry)) { onStationQuery(stationQuery) }
            }
            item {
                Text(pluralStringResource(R.plurals.station_count, state.stationTotal, state.stationTotal), color = RadioSelectColors.signal, style = MaterialTheme.typography.labelLarge)
            }
            with(rows) { stations(state.stationResults) }
            when {
                state.isSearching -> item(content = stationsLoadingItem)
                state.stationResults.isEmpty() && !state.stationSearchFailed -> item(content = stationsEmptyItem)
                state.stationNextOffset != null -> item {
                    TextButton(
                        { viewModel.searchStations(stationQuery.query, stationQuery.city, stationQuery.genre, append = true) },
                        Modifier.fillMaxWidth(),
                        content = stationsLoadMoreLabel,
                    )
                }
            }
        } else {
            if (state.podcastSearchFailed) item {
                StatusBanner(stringResource(R.string.search_error), stringResource(R.string.retry)) { onPodcastQuery(podcastQuery) }
            }
            with(rows) { podcasts(state.podcastResults) }
            when {
                state.isSearchingPodcasts -> item(content = podcastsLoadingItem)
                state.podcastResults.isEmpty() && !state.podcastSearchFailed -> item(content = podcastsEmptyItem)
                state.podcastNextOffset != null -> item {
                    TextButton({ viewModel.searchPodcasts(podcastQuery, append = true) }, Modifier.fillMaxWidth(), content = podcastsLoadMoreLabel)
                }
            }
        }
    }
}

@Composable
private fun LibraryScreen(state: RadioSelectUiState, rows: Rows) = ScreenColumn {
    item(content = libraryTitleItem)
    item(content = favoriteStationsHeaderItem)
    with(rows) { stations(state.favoriteStations) }
    item(content = favoritePodcastsHeaderItem)
    with(rows) { podcasts(state.favoritePodcasts) }
    item(content = libraryRecentlyPlayedHeaderItem)
    with(rows) { stations(state.recentStations) }
}

/**
 * A message on a raised strip, with a retry button when both retryLabel and onRetry are given.
 */
@Composable
internal fun StatusBanner(text: String, retryLabel: String? = null, onRetry: (() -> Unit)? = null) {
    Row(
        Modifier.fillMaxWidth().clip(MaterialTheme.shapes.medium).background(RadioSelectColors.surfaceElevated)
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
        Box(modifier.background(RadioSelectColors.surfaceSelected), contentAlignment = Alignment.Center) {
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
internal fun EmptyPlaceholder(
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

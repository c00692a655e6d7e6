/*
 * Builds a Material 3 dark color scheme from RadioSelectColors and wraps composable content in
 * MaterialTheme with it. The scheme is created once at file level, so every RadioSelectTheme call
 * shares it.
 */
package com.dallatia.radioselect.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * Roles not passed here keep darkColorScheme's defaults; onPrimary reuses canvas, the background
 * color.
 */
private val RadioSelectDarkScheme = darkColorScheme(
    primary = RadioSelectColors.signal,
    onPrimary = RadioSelectColors.canvas,
    primaryContainer = RadioSelectColors.surfaceSelected,
    onPrimaryContainer = RadioSelectColors.primary,
    secondary = RadioSelectColors.action,
    tertiary = RadioSelectColors.favorite,
    error = RadioSelectColors.danger,
    background = RadioSelectColors.canvas,
    onBackground = RadioSelectColors.primary,
    surface = RadioSelectColors.surface,
    onSurface = RadioSelectColors.primary,
    surfaceVariant = RadioSelectColors.surfaceElevated,
    onSurfaceVariant = RadioSelectColors.secondary,
)

// The dark scheme is applied regardless of darkTheme.
@Composable
fun RadioSelectTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // Typography and shapes are not passed, so MaterialTheme's default parameters supply them.
    MaterialTheme(
        colorScheme = RadioSelectDarkScheme,
        content = content
    )
}

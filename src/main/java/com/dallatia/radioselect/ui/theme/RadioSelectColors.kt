/*
 * Holds the app's fixed palette as Compose colors, which Theme.kt assigns to Material 3 color
 * scheme roles.
 */
package com.dallatia.radioselect.ui.theme

import androidx.compose.ui.graphics.Color

object RadioSelectColors {
    /**
     * Each literal is 0xAARRGGBB with alpha FF, so every color is fully opaque.
     */
    val canvas = Color(0xFF050911)
    val canvasRaised = Color(0xFF07101C)
    val surface = Color(0xFF0B1726)
    val surfaceElevated = Color(0xFF102033)
    val surfaceSelected = Color(0xFF142D47)
    val primary = Color(0xFFF8FAFF)
    val secondary = Color(0xFFABB5C4)
    val tertiary = Color(0xFF758195)
    val signal = Color(0xFF16BFF5)
    val action = Color(0xFF4085FF)
    val live = Color(0xFFFF8214)
    val favorite = Color(0xFFFF3475)
    val danger = Color(0xFFFF5E61)
    val success = Color(0xFF40D18F)
}

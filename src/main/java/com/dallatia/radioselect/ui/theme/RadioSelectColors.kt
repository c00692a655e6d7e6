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
    val Canvas = Color(0xFF050911)
    val CanvasRaised = Color(0xFF07101C)
    val Surface = Color(0xFF0B1726)
    val SurfaceElevated = Color(0xFF102033)
    val SurfaceSelected = Color(0xFF142D47)
    val primary = Color(0xFFF8FAFF)
    val secondary = Color(0xFFABB5C4)
    val Tertiary = Color(0xFF758195)
    val signal = Color(0xFF16BFF5)
    val Action = Color(0xFF4085FF)
    val Live = Color(0xFFFF8214)
    val favorite = Color(0xFFFF3475)
    val Danger = Color(0xFFFF5E61)
    val Success = Color(0xFF40D18F)
}

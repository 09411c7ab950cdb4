/*
 * Holds the app's fixed colour set as ARGB Compose colours, with alpha in the top byte.
 */
package pt.jalleren.app.native_.ui

import androidx.compose.ui.graphics.Color

/**
 * JalleRen palette, kept as plain Compose [Color]s for the native screens.
 */
object MtmColors {
    /**
     * MtmTabBar tints the selected tab with this; unselected tabs use Inactive.
     */
    val Gold = Color(0xFFD2A63C)
    val GoldDim = Color(0xFFBB8525)

    val Black = Color(0xFF08080A)
    val Surface = Color(0xFF121214)
    val SurfaceHi = Color(0xFF1C1C1F)

    val White = Color(0xFFFFFFFF)
    val Inactive = Color(0x73FFFFFF) // 45%
    val TextMuted = Color(0xFF8A8A8E)
    val Border = Color(0x2ED2A63C) // 18%

    val Blue = Color(0xFF6FA8FF)
    val Green = Color(0xFF28C878)
    val Red = Color(0xFFFF4D4D)
}

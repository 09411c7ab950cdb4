/*
 * Wraps content in a dark Material 3 theme whose color roles come from MtmColors, so composables
 * reading MaterialTheme.colorScheme get that palette. Roles not set here keep darkColorScheme's
 * defaults.
 */
package pt.jalleren.app.native_.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/** Tema Material 3 escuro feito da paleta [MtmColors]. */
@Composable
fun MtmTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = MtmColors.Gold,
            onPrimary = MtmColors.Black,
            secondary = MtmColors.GoldDim,
            background = MtmColors.Black,
            onBackground = MtmColors.White,
            surface = MtmColors.Surface,
            onSurface = MtmColors.White,
            surfaceVariant = MtmColors.SurfaceHi,
            onSurfaceVariant = MtmColors.TextMuted,
            outline = MtmColors.Border,
            error = MtmColors.Red,
        ),
        content = content,
    )
}

package pt.jalleren.app.native_

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import pt.jalleren.app.native_.ui.MtmTheme

/**
 * MTM — Jetpack-Compose shell.
 *
 * Mostra NativeShell dentro do MtmTheme; sem WebView.
 */
class NativeShellActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MtmTheme {
                NativeShell()
            }
        }
    }
}

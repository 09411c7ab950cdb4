/*
 * Hosts a Compose-only version of the app: the activity draws edge to edge and shows NativeShell
 * inside MtmTheme. NativeShell keeps the selected tab in state and renders the matching screen in
 * a padded content area. Over that area it lays the floating MtmTabBar, whose onSelect writes the
 * new tab back and triggers recomposition. Tabs without a native screen show ComingSoon with the
 * tab's label.
 */
package pt.jalleren.app.native_

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import pt.jalleren.app.native_.ui.ChatScreen
import pt.jalleren.app.native_.ui.FeedScreen
import pt.jalleren.app.native_.ui.LiveScreen
import pt.jalleren.app.native_.ui.MtmColors
import pt.jalleren.app.native_.ui.MtmTab
import pt.jalleren.app.native_.ui.MtmTabBar
import pt.jalleren.app.native_.ui.MtmTheme
import pt.jalleren.app.native_.ui.T2TScreen

/**
 * MTM — Jetpack-Compose shell.
 *
 * Mostra NativeShell dentro do MtmTheme; sem WebView.
 * Shell NATIVO: tabbar nativa FLUTUANTE sobre as telas Compose
 * (Feed, T2T, Live, Chat). Os outros separadores mostram um aviso.
 */
class NativeShellActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content is drawn edge to edge, under the system bars, so the status and navigation bar
        // padding below is what keeps it clear of them.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContent {
            MtmTheme {
                // Wrapped in MtmTheme so every screen and the tab bar pick up its theme.
                NativeShell()
            }
        }
    }
}

@Composable
private fun NativeShell() {
    // Held with remember rather than rememberSaveable, so the chosen tab resets to FEED when the
    // activity is recreated.
    var tab by remember { mutableStateOf(MtmTab.FEED) }
    // The outer Box paints the whole window black, including the areas under the status and
    // navigation bars.
    Box(Modifier.fillMaxSize().background(MtmColors.Black), contentAlignment = Alignment.TopStart) {
        // Leaves 78dp at the bottom so the end of each screen is not hidden under the floating tab
        // bar.
        Box(Modifier.fillMaxSize().statusBarsPadding().padding(bottom = 78.dp)) {
            // Only these four tabs have native screens; any other MtmTab value falls through to
            // the placeholder, so adding a screen means adding a branch here.
            when (tab) {
                MtmTab.FEED -> FeedScreen()
                MtmTab.T2T -> T2TScreen()
                MtmTab.CHAT -> ChatScreen()
                MtmTab.LIVE -> LiveScreen()
                else -> ComingSoon(tab.label)
            }
        }
        // Placed after the content inside the Box, so it is drawn on top of it.
        MtmTabBar(
            selected = tab,
            onSelect = { tab = it },
            modifier = Modifier.align(Alignment.BottomCenter).navigationBarsPadding().padding(horizontal = 14.dp, vertical = 10.dp)
        )
    }
}

@Composable
private fun ComingSoon(label: String) {
    // Fills the content area and centers the text, which is the tab label followed by " — nativo
    // em breve".
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text("$label \u2014 nativo em breve", color = MtmColors.TextMuted, fontSize = 14.sp)
    }
}

package pt.jalleren.app.native_

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pt.jalleren.app.waitForText

@RunWith(RobolectricTestRunner::class)
class NativeShellTest {

    // The rule's default dispatcher is unconfined, so a screen's state would be set on the I/O thread
    // that fetched it, racing the main thread's layout; this one resumes on the main thread, as the app does.
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val compose = createAndroidComposeRule<NativeShellActivity>(StandardTestDispatcher())

    // With no backend running, each screen that reads it shows its empty text.
    @Test
    fun eachTabShowsItsScreenAndItsEmptyTextWhenTheBackendIsDown() {
        compose.waitForText("Sem publicações.")
        for ((tab, shown) in listOf("T2T" to "Sem sinais ativos.", "Chat" to "Sem canais.",
            "Ao Vivo" to "Sem sessões.", "Scanner" to "Scanner \u2014 nativo em breve")) {
            compose.onNodeWithText(tab).performClick()
            compose.waitForText(shown)
        }
    }
}

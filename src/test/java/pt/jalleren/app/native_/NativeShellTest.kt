/*
 * Checks under Robolectric that the native shell's first screen and each tab show their fallback
 * text when no backend is reachable.
 */
package pt.jalleren.app.native_

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pt.jalleren.app.nativeShellRule
import pt.jalleren.app.waitForText

@RunWith(RobolectricTestRunner::class)
class NativeShellTest {

    /**
     * The get target puts the annotation on the property getter, which is where JUnit looks for
     * rules.
     */
    @get:Rule
    val compose = nativeShellRule()

    // With no backend running, each screen that reads it shows its empty text.
    @Test
    fun eachTabShowsItsScreenAndItsEmptyTextWhenTheBackendIsDown() {
        // Waiting for the start screen first ensures the tab clicks land on a shell that has
        // already rendered.
        compose.waitForText("Sem publicações.")
        // Each pair maps a tab label to the text expected after clicking it; Scanner expects
        // placeholder text rather than an empty message.
        for ((tab, shown) in listOf("T2T" to "Sem sinais ativos.", "Chat" to "Sem canais.",
            "Ao Vivo" to "Sem sessões.", "Scanner" to "Scanner \u2014 nativo em breve")) {
            compose.onNodeWithText(tab).performClick()
            compose.waitForText(shown)
        }
    }
}

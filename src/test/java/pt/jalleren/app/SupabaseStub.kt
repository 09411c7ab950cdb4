package pt.jalleren.app

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import kotlinx.coroutines.test.StandardTestDispatcher
import pt.jalleren.app.native_.NativeShellActivity

/** Runs stubs/supabase_stub.py, the backend stand-in, on the port the manifest's SUPABASE_URL names. */
object SupabaseStub {
    private var process: Process? = null

    fun start() {
        val p = ProcessBuilder("python3", "stubs/supabase_stub.py").redirectError(ProcessBuilder.Redirect.DISCARD).start()
        checkNotNull(p.inputStream.bufferedReader().readLine()) { "the Supabase stand-in did not start" }
        process = p
    }

    fun stop() {
        process?.run { destroy(); waitFor() }
        process = null
    }
}

/** Waits (the backend answers off the main thread) until a text shows. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/**
 * The rule for NativeShell. Its default dispatcher is unconfined, so a screen's state would be set on
 * the I/O thread that fetched it, racing the main thread's layout; this one resumes on the main thread,
 * as the app does.
 */
@OptIn(ExperimentalTestApi::class)
fun nativeShellRule() = createAndroidComposeRule<NativeShellActivity>(StandardTestDispatcher())

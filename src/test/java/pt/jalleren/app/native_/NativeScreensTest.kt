package pt.jalleren.app.native_

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.media3.ui.PlayerView
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pt.jalleren.app.SupabaseStub
import pt.jalleren.app.nativeShellRule
import pt.jalleren.app.waitForText

/** The native screens as NativeShell shows them, against the Supabase stand-in (stubs/). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class NativeScreensTest {

    companion object {
        /**
         * One backend process serves the whole class; the chat test stops and restarts it partway
         * through.
         */
        @BeforeClass @JvmStatic
        fun startBackend() = SupabaseStub.start()

        @AfterClass @JvmStatic
        fun stopBackend() = SupabaseStub.stop()
    }

    @get:Rule
    val compose = nativeShellRule()

    /**
     * Top edge, in root coordinates, of the single node with this text; throws if no node or
     * several nodes match.
     */
    private fun top(text: String) = compose.onNodeWithText(text).getUnclippedBoundsInRoot().top

    /**
     * Walks the view tree recursively for a Media3 PlayerView, because the player is an Android
     * view rather than a Compose node.
     */
    private fun playerShown(view: View): Boolean =
        view is PlayerView || (view is ViewGroup && (0 until view.childCount).any { playerShown(view.getChildAt(it)) })

    @Test
    fun feedShowsThePosts() {
        // Feed is the screen shown first, so no tab is tapped.
        compose.waitForText("Semana forte nos índices", substring = true)
        compose.onNodeWithText("Sessão ao vivo hoje às 14h30", substring = true).assertExists()
        compose.onNodeWithText("Ana Ribeiro").assertExists()
    }

    @Test
    fun tapToTradeExecutesASignalAndNotAnExpiredOne() {
        compose.onNodeWithText("T2T").performClick()
        compose.waitForText("EURUSD", substring = true)
        // "Últimos 5" leaves out the oldest signal, the expired one.
        compose.onNodeWithText("US30", substring = true).assertDoesNotExist()

        // The first signal's button opens a confirmation, and only CONFIRMAR leads to the success
        // dialog.
        compose.onAllNodesWithText("TAP TO TRADE \u2192")[0].performClick()
        compose.onNodeWithText("CONFIRMAR").performClick()
        compose.waitForText("Sucesso", substring = true)
        compose.onNodeWithText("Ordem BUY registada (#1).").assertExists()
        compose.onNodeWithText("OK").performClick()

        compose.onNodeWithText("Todos").performClick()
        compose.onNodeWithText("US30", substring = true).assertExists()
        compose.onNodeWithText("Expirado").assertIsNotEnabled()
    }

    @Test
    fun chatSendsUnderTheSignedInNameElseGestorAndNotAnEmptyDraft() {
        compose.onNodeWithText("Chat").performClick()
        compose.waitForText("Geral")
        compose.onNodeWithText("Geral").performClick()
        compose.waitForText("Bom dia a todos!")

        // A send with an empty draft must add nothing, which the single Gestor count below
        // confirms.
        compose.onNodeWithContentDescription("Enviar").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("Entrada em EURUSD feita.")
        compose.onNodeWithContentDescription("Enviar").performClick()
        compose.waitForText("Entrada em EURUSD feita.")
        compose.onAllNodesWithText("Gestor").assertCountEquals(1)

        // commit writes synchronously, so the next send already sees the stored name.
        compose.activity.getSharedPreferences("MTMPrefs", Context.MODE_PRIVATE).edit().putString("user_name", "Marta Sousa").commit()
        compose.onNode(hasSetTextAction()).performTextInput("Obrigada!")
        compose.onNodeWithContentDescription("Enviar").performClick()
        compose.waitForText("Marta Sousa")

        // With the backend down the send fails: the app stays up, the draft comes back and can be sent again.
        SupabaseStub.stop()
        // With the backend stopped the send fails, but the app stays up and the text must still be
        // shown.
        try {
            compose.onNode(hasSetTextAction()).performTextInput("Até já.")
            compose.onNodeWithContentDescription("Enviar").performClick()
            compose.waitForText("Até já.")
        } finally { SupabaseStub.start() }
        // After the restart, Enviar with no new typing sends the draft that came back, and the
        // field must then no longer hold it.
        compose.onNodeWithContentDescription("Enviar").performClick()
        compose.waitForText("Até já.")
        compose.onNode(hasSetTextAction()).assert(!hasText("Até já."))
    }

    @Test
    fun aoVivoListsLiveSessionsFirstAndOpensTheirPlayer() {
        compose.onNodeWithText("Ao Vivo").performClick()
        compose.waitForText("\u25cf AO VIVO AGORA")
        // Compares top edges to check order: the live header above its first session, and live
        // sessions above the Próximas / Recentes section and its entries.
        assertTrue(top("\u25cf AO VIVO AGORA") < top("Abertura de Nova Iorque"))
        assertTrue(top("Análise do ouro") < top("Próximas / Recentes"))
        assertTrue(top("Próximas / Recentes") < top("Gestão de risco"))

        compose.onNodeWithText("Abertura de Nova Iorque").performClick()
        // Lets the click's recomposition and the player view attach before the view tree is
        // searched.
        compose.waitForIdle()
        assertTrue(playerShown(compose.activity.window.decorView))
        compose.onNodeWithContentDescription("Voltar").performClick()

        compose.waitForText("Análise do ouro")
        compose.onNodeWithText("Análise do ouro").performClick()
        // Análise do ouro must show the no-player text instead of a player.
        compose.onNodeWithText("Sem player disponível.").assertExists()
    }
}

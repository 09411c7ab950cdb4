package pt.jalleren.app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import pt.jalleren.app.native_.NativeShellActivity

/**
 * MTM — Arranque da app sob Robolectric (o Android daqui), com o substituto do Supabase a correr.
 * Não é um teste: não verifica nada.
 *
 *   mvn -q test -Dtest=AppStart                  intent de arranque → SplashActivity → MainActivity
 *   mvn -q test -Dtest=AppStart -Dscreen=native  NativeShellActivity
 *
 * Prints the texts the screen shows and saves it as target/screen-main.png or screen-native.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        SupabaseStub.start()
        try {
            val native = System.getProperty("screen") == "native"
            val activity = if (native) launch(NativeShellActivity::class.java.name, null) else fromLauncher()
            // The native screens read the backend off the main thread: give them time to answer.
            repeat(30) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(100) }

            // Drawn first: a lazy list composes its items when it is laid out.
            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            System.err.println("== ${activity.javaClass.simpleName}\n" + texts(root).joinToString("\n"))
            val png = File("target/screen-${if (native) "native" else "main"}.png")
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            System.err.println("== ${png.absolutePath}")
        } finally {
            SupabaseStub.stop()
        }
    }

    /** As Android does: the package's launch intent, then the activity that the launched one starts. */
    private fun fromLauncher(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val splash = launch(null, app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        return launch(null, shadowOf(splash).nextStartedActivity)
    }

    @Suppress("UNCHECKED_CAST")
    private fun launch(name: String?, intent: android.content.Intent?): Activity {
        val type = Class.forName(name ?: intent!!.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().visible().get()
    }

    private fun texts(view: View): List<String> = when (view) {
        is RootForTest -> semantics(view.semanticsOwner.unmergedRootSemanticsNode)
        is WebView -> listOf("[WebView] ${shadowOf(view).lastLoadedUrl}")
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun semantics(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { semantics(it) }
}

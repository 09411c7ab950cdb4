/*
 * Drives MainActivity under Robolectric and checks what its WebView was told to load, through the
 * shadow's lastLoadedUrl and reload count, and how the MTMAndroid bridge reacts to messages. Each
 * test launches a fresh activity, and the tests assume the manifest's WEB_APP_URL, after trailing
 * slashes are trimmed, equals base.
 */
package pt.jalleren.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val base = "http://localhost:8080"

    /**
     * setup runs create, start and resume, so onCreate's first loadUrl has already happened. The
     * controller is returned so a test can deliver new intents.
     */
    private fun launch(intent: Intent = Intent()) = Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    private val MainActivity.web get() = requireViewById<WebView>(R.id.webView)

    /**
     * Takes the object registered as MTMAndroid from the WebView shadow, so tests call postMessage
     * directly, as page script would.
     */
    private val MainActivity.bridge get() = shadowOf(web).getJavascriptInterface("MTMAndroid") as WebAppInterface

    /** What the spinner calls when a pull is let go (it has no public trigger). */
    private fun SwipeRefreshLayout.pull() =
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(this)
            as SwipeRefreshLayout.OnRefreshListener).onRefresh()

    @Test
    fun opensTheDeepLinkElseTheIntentDataElseTheBaseAddressAndADeepLinkOnANewIntent() {
        // With no extra and no data, the base address is loaded.
        assertEquals(base, shadowOf(launch().get().web).lastLoadedUrl)
        // Intent data is used when there is no deeplink_url extra.
        assertEquals("$base/feed", shadowOf(launch(Intent(Intent.ACTION_VIEW, Uri.parse("$base/feed"))).get().web).lastLoadedUrl)

        val controller = launch(Intent().putExtra("deeplink_url", "$base/live/42"))
        assertEquals("$base/live/42", shadowOf(controller.get().web).lastLoadedUrl)

        // newIntent reaches onNewIntent, which loads only a deeplink_url extra.
        controller.newIntent(Intent().putExtra("deeplink_url", "$base/chat/geral"))
        assertEquals("$base/chat/geral", shadowOf(controller.get().web).lastLoadedUrl)
    }

    @Test
    fun aNavTapOpensItsSectionAndSelectsOnlyThatItem() {
        val activity = launch().get()
        val items = listOf(R.id.nav_feed, R.id.nav_chat, R.id.nav_live, R.id.nav_t2t, R.id.nav_scanner, R.id.nav_mais)
            .map { activity.requireViewById<View>(it) }

        // A tap loads base plus the tab's key and marks only that item selected.
        activity.requireViewById<View>(R.id.nav_t2t).performClick()
        assertEquals("$base/t2t", shadowOf(activity.web).lastLoadedUrl)
        assertEquals(listOf(false, false, false, true, false, false), items.map { it.isSelected })

        // A second tap moves the selection: exactly one item stays selected, and Mais loads the
        // mais path.
        activity.requireViewById<View>(R.id.nav_mais).performClick()
        assertEquals("$base/mais", shadowOf(activity.web).lastLoadedUrl)
        assertEquals(listOf(false, false, false, false, false, true), items.map { it.isSelected })
    }

    @Test
    fun pullToRefreshReloadsStopsWhenLoadedAndFollowsTheScrollMessages() {
        val activity = launch().get()
        val swipe = activity.requireViewById<SwipeRefreshLayout>(R.id.swipeRefresh)

        // Set by hand, because calling the listener directly does not show the spinner.
        swipe.isRefreshing = true
        swipe.pull()
        assertEquals(1, shadowOf(activity.web).reloadInvocations)
        // Called directly in place of the page load that the reload would trigger; it must clear
        // the spinner.
        shadowOf(activity.web).webViewClient.onPageFinished(activity.web, base)
        assertFalse(swipe.isRefreshing)

        // A scroll message with scrollTop above zero turns pull-to-refresh off, and zero turns it
        // back on, so a pull only works at the top of the page.
        activity.bridge.postMessage("""{"type":"scroll","scrollTop":1}""")
        assertFalse(swipe.isEnabled)

        activity.bridge.postMessage("""{"type":"scroll","scrollTop":0}""")
        assertTrue(swipe.isEnabled)
    }

    @Test
    fun theBridgeOpensUrlsStoresTheTokenAndIgnoresOtherMessages() {
        val activity = launch().get()
        val prefs = activity.getSharedPreferences("MTMPrefs", Context.MODE_PRIVATE)

        // openUrl must start an ACTION_VIEW intent carrying the URL.
        activity.bridge.postMessage("""{"type":"openUrl","url":"https://example.org/doc"}""")
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.org/doc", opened.dataString)

        activity.bridge.postMessage("""{"type":"fcmToken","token":"tok-123"}""")
        assertEquals("tok-123", prefs.getString("fcm_token", null))

        // Malformed JSON, an unknown type and an empty token must each be ignored: no activity
        // starts, the stored token stays and refresh stays enabled.
        for (message in listOf("{not json", """{"type":"unknown","url":"https://example.org"}""", """{"type":"fcmToken","token":""}""")) {
            activity.bridge.postMessage(message)
        }
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals("tok-123", prefs.getString("fcm_token", null))
        assertTrue(activity.requireViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isEnabled)

        // A scheme that no installed app opens, called from the page's own thread, as a WebView does.
        shadowOf(activity.application).checkActivities(true)
        // With checkActivities on, an intent that no activity resolves throws, and the message
        // comes from a background thread; the activity must not finish.
        Thread { activity.bridge.postMessage("""{"type":"openUrl","url":"mtm-sem-app://x"}""") }.apply { start(); join() }
        // Runs whatever the bridge posted to the main looper before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.isFinishing)
    }
}

/*
 * Creates PushNotificationService under Robolectric, feeds it data-only RemoteMessages built from
 * a Bundle, and reads the posted notifications from the NotificationManager shadow. It covers the
 * channel chosen by type, the tap intent's flags and URL, the manifest registration for messaging
 * events, and token storage in MTMPrefs.
 */
package pt.jalleren.app

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushNotificationServiceTest {

    /**
     * JUnit builds a new test instance per test, so each test gets its own service and starts with
     * no notifications.
     */
    private val service = Robolectric.buildService(PushNotificationService::class.java).create().get()
    private val notifications get() = shadowOf(service.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * Each pair becomes a string entry in the message's data bundle.
     */
    private fun receive(vararg data: Pair<String, String>) =
        service.onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { (k, v) -> putString(k, v) } }))

    @Test
    fun aChatMessageNotifiesOnTheChatChannelAndItsTapOpensTheUrlInMainActivity() {
        receive("title" to "Nova mensagem", "body" to "Ana: bom dia", "type" to "chat", "url" to "http://localhost:8080/chat/geral")

        val notification = notifications.single()
        assertEquals(PushNotificationService.CHANNEL_CHAT, notification.channelId)
        val tap = shadowOf(notification.contentIntent).savedIntent
        // The flags must be exactly CLEAR_TOP and SINGLE_TOP, so a tap while the app is open
        // reaches the existing MainActivity's onNewIntent.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, tap.flags)

        // Launching MainActivity with the saved tap intent checks the whole path from notification
        // to loaded URL.
        val main = Robolectric.buildActivity(MainActivity::class.java, tap).setup().get()
        assertEquals("http://localhost:8080/chat/geral", shadowOf(main.requireViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun anUnknownTypeGoesToTheDefaultChannel() {
        receive("title" to "Aviso", "type" to "promo")
        assertEquals(PushNotificationService.CHANNEL_DEFAULT, notifications.single().channelId)
    }

    @Test
    fun itIsRegisteredForMessagingEventsAndStoresANewToken() {
        val events = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(service.packageName)
        // The manifest must declare this service for the MESSAGING_EVENT action within the app's
        // own package.
        assertTrue(service.packageManager.queryIntentServices(events, 0).any { it.serviceInfo.name == PushNotificationService::class.java.name })

        service.onNewToken("token-xyz")
        assertEquals("token-xyz", service.getSharedPreferences("MTMPrefs", Context.MODE_PRIVATE).getString("fcm_token", null))
    }
}

/*
 * Receives JSON messages posted by the page's JavaScript and acts on them through the owning
 * MainActivity. Depending on the type, it toggles swipe-to-refresh, opens an external url, or
 * saves the FCM token to the preference PushNotificationService also writes.
 */
package pt.jalleren.app

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.JavascriptInterface
import org.json.JSONObject

/**
 * MTM — Interface Android ↔ JavaScript (Web App)
 *
 * Expõe postMessage(jsonString) ao JS do site.
 *
 * Eventos recebidos do site (JSON):
 *   { "type": "scroll", "scrollTop": 0|1 }   → enable/disable swipe-to-refresh
 *   { "type": "openUrl", "url": "…" }        → abre URL externo
 *   { "type": "fcmToken", "token": "…" }      → armazena token FCM
 */
class WebAppInterface(private val activity: MainActivity) {

    /**
     * Calls arrive on a WebView background thread, not the UI thread, which is why the activity
     * work below is posted with runOnUiThread.
     */
    @JavascriptInterface
    fun postMessage(json: String) {
        try {
            val obj = JSONObject(json)
            // Invalid JSON or any other exception is swallowed by the outer catch, and an unknown
            // or missing type does nothing.
            when (obj.optString("type")) {
                "scroll" -> {
                    // Swipe-to-refresh só ativa quando no topo da página
                    val atTop = obj.optInt("scrollTop", 0) == 0
                    // A missing scrollTop counts as 0 and enables refresh; any other number, e.g.
                    // 1, disables it.
                    activity.runOnUiThread {
                        activity.setSwipeRefreshEnabled(atTop)
                    }
                }
                "openUrl" -> {
                    val url = obj.optString("url")
                    if (url.isNotEmpty()) {
                        activity.runOnUiThread {
                            try {
                                // If no installed app can handle the url, the launch fails
                                // silently.
                                activity.startActivity(
                                    Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                )
                            } catch (_: ActivityNotFoundException) {}
                        }
                    }
                }
                "fcmToken" -> {
                    val token = obj.optString("token")
                    if (token.isNotEmpty()) {
                        // Armazena token FCM nas SharedPreferences
                        activity.getSharedPreferences("MTMPrefs", Context.MODE_PRIVATE)
                            .edit().putString("fcm_token", token).apply()
                    }
                }
            }
        } catch (_: Exception) {}
    }
}

/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications that open
 * MainActivity. It also stores each new registration token in MTMPrefs under fcm_token, the key
 * WebAppInterface also writes. onMessageReceived extracts title, body, url and type.
 * showNotification then gets a channel and importance from channelForType, makes sure the channels
 * exist, wraps the url in a PendingIntent and posts the notification. The companion ids are shared
 * by channelForType and createNotificationChannels, so a new type needs entries in both.
 */
package pt.jalleren.app

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * MTM — Firebase Push Notification Service
 *
 * Recebe notificações FCM do Firebase e exibe com largura total.
 * Canais: chat, cda, trade, live, feed, default
 *
 * Deep link: ao tocar na notificação, abre o URL correspondente na WebView.
 */
class PushNotificationService : FirebaseMessagingService() {

    companion object {
        const val CHANNEL_DEFAULT = "mtm_push"
        const val CHANNEL_CHAT    = "mtm_chat"
        const val CHANNEL_LIVE    = "mtm_live"
        const val CHANNEL_CDA     = "mtm_cda"
        const val CHANNEL_TRADE   = "mtm_trade"
        const val CHANNEL_FEED    = "mtm_feed"
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // Armazena token nas SharedPreferences
        getSharedPreferences("MTMPrefs", MODE_PRIVATE)
            .edit().putString("fcm_token", token).apply()
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        // Extrai dados FCM — suporta notification payload e data payload
        val title   = message.notification?.title   ?: message.data["title"]   ?: "MTM System"
        // Each field prefers the notification payload, then the data map; a message with no title
        // anywhere shows "MTM System", and one with no body shows an empty string.
        val body    = message.notification?.body    ?: message.data["body"]    ?: ""
        // An empty url adds no deep-link extra, and an empty type falls to the default channel.
        val url     = message.data["url"]   ?: ""
        val type    = message.data["type"]  ?: ""

        showNotification(title, body, url, type)
    }

    /**
     * The importance returned here matches what createNotificationChannels gives each channel; an
     * unknown type such as "promo" goes to mtm_push at high importance.
     */
    private fun channelForType(type: String): Pair<String, Int> {
        return when (type) {
            "chat"  -> Pair(CHANNEL_CHAT,  NotificationManager.IMPORTANCE_HIGH)
            "live"  -> Pair(CHANNEL_LIVE,  NotificationManager.IMPORTANCE_HIGH)
            "cda"   -> Pair(CHANNEL_CDA,   NotificationManager.IMPORTANCE_HIGH)
            "trade" -> Pair(CHANNEL_TRADE, NotificationManager.IMPORTANCE_DEFAULT)
            "feed"  -> Pair(CHANNEL_FEED,  NotificationManager.IMPORTANCE_DEFAULT)
            else    -> Pair(CHANNEL_DEFAULT, NotificationManager.IMPORTANCE_HIGH)
        }
    }

    private fun showNotification(title: String, body: String, url: String, type: String) {
        val (channelId, importance) = channelForType(type)

        // Runs before every post so the chosen channel exists before notify; re-creating an
        // existing channel keeps any importance the user has changed.
        createNotificationChannels()

        // Intent de deep link → abre MainActivity com URL
        val intent = Intent(this, MainActivity::class.java).apply {
            // Together these flags reuse a running MainActivity and clear the activities above it,
            // instead of stacking a new copy.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            if (url.isNotEmpty()) putExtra(MainActivity.EXTRA_DEEPLINK, url)
        }

        // A clock-based request code gives each notification its own PendingIntent; with a shared
        // code, FLAG_UPDATE_CURRENT would overwrite an earlier notification's url extra.
        val pendingIntent = PendingIntent.getActivity(
            this,
            System.currentTimeMillis().toInt(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))  // largura total
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setPriority(
                when {
                    // Priority applies on devices where channels do not, and it mirrors the
                    // channel importance: chat gets PRIORITY_HIGH, while trade or feed get
                    // PRIORITY_DEFAULT.
                    importance >= NotificationManager.IMPORTANCE_HIGH -> NotificationCompat.PRIORITY_HIGH
                    else -> NotificationCompat.PRIORITY_DEFAULT
                }
            )
            .build()

        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // A clock-based id posts each message separately instead of replacing the previous
        // notification.
        manager.notify(System.currentTimeMillis().toInt(), notification)
    }

    private fun createNotificationChannels() {
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        val channels = listOf(
            NotificationChannel(CHANNEL_DEFAULT, "MTM Notificações", NotificationManager.IMPORTANCE_HIGH).apply {
                description = "Notificações gerais MTM"
            },
            NotificationChannel(CHANNEL_CHAT, "Mensagens", NotificationManager.IMPORTANCE_HIGH).apply {
                description = "Novas mensagens de chat"
            },
            NotificationChannel(CHANNEL_LIVE, "Sessões ao Vivo", NotificationManager.IMPORTANCE_HIGH).apply {
                description = "Início de sessões ao vivo"
            },
            NotificationChannel(CHANNEL_CDA, "CDA", NotificationManager.IMPORTANCE_HIGH).apply {
                description = "Alertas CDA"
            },
            NotificationChannel(CHANNEL_TRADE, "Trade Ideas", NotificationManager.IMPORTANCE_DEFAULT).apply {
                description = "Novas ideias de trading"
            },
            NotificationChannel(CHANNEL_FEED, "Feed", NotificationManager.IMPORTANCE_DEFAULT).apply {
                description = "Notificações do Feed"
            }
        )

        channels.forEach { manager.createNotificationChannel(it) }
    }
}

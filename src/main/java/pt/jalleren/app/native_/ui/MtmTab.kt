/*
 * Enumerates the bottom-bar tabs, each carrying a key string, a display label also used as the
 * icon's content description, and a filled Material icon.
 */
package pt.jalleren.app.native_.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.ChatBubble
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.ShowChart
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.ui.graphics.vector.ImageVector

/** The 6 tabs the bottom bar shows. */
enum class MtmTab(val key: String, val label: String, val icon: ImageVector) {
    /**
     * The order of these constants is the left-to-right order of items in MtmTabBar, since it
     * iterates entries.
     */
    FEED("social", "Feed", Icons.Filled.Groups),
    CHAT("chat", "Chat", Icons.Filled.ChatBubble),
    LIVE("live", "Ao Vivo", Icons.Filled.Videocam),
    T2T("t2t", "T2T", Icons.Filled.Bolt),
    SCANNER("scanner", "Scanner", Icons.Filled.ShowChart),
    MORE("mais", "Mais", Icons.Filled.MoreHoriz),
}

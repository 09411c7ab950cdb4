/*
 * Shows the backend's feed posts as a list of cards. A single fetch runs when the screen enters
 * composition and fills a nullable state, and that state chooses among a spinner, an empty message
 * or the list.
 */
package pt.jalleren.app.native_.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pt.jalleren.app.native_.data.MtmPost
import pt.jalleren.app.native_.data.MtmSupabase

/** Feed: publicações do backend, as mais recentes primeiro. */
@Composable
fun FeedScreen(modifier: Modifier = Modifier) {
    val ctx = LocalContext.current
    // Null while loading; an empty list when there are no posts or the fetch failed.
    var posts by remember { mutableStateOf<List<MtmPost>?>(null) }
    // Keyed on Unit, so the fetch runs once per entry into composition. Any exception, from the
    // network or from JSON parsing, becomes an empty list, so a failure and an empty feed show the
    // same message.
    LaunchedEffect(Unit) { posts = try { MtmSupabase.fetchFeedPosts(ctx) } catch (e: Exception) { emptyList() } }

    Column(modifier.fillMaxSize()) {
        Text("Feed", Modifier.padding(14.dp), color = MtmColors.Gold, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        // Copied into a local so the null and isEmpty checks can smart-cast, which a delegated
        // property does not allow.
        val list = posts
        when {
            list == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = MtmColors.Gold) }
            list.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text("Sem publicações.", color = MtmColors.TextMuted) }
            else -> LazyColumn(contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Keyed by post id, so rows keep their identity when the list changes; duplicate
                // ids would make LazyColumn throw.
                items(list, key = { it.id }) { PostCard(it) }
            }
        }
    }
}

@Composable
private fun PostCard(post: MtmPost) {
    // The background is applied before the padding, so the rounded surface also covers the 14 dp
    // inset.
    Column(Modifier.fillMaxWidth().background(MtmColors.Surface, RoundedCornerShape(16.dp)).padding(14.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(post.authorName, color = MtmColors.White, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            Text("  ·  ${post.timeAgo}", color = MtmColors.TextMuted, fontSize = 11.sp)
        }
        // Content is drawn at 92% opacity, slightly dimmer than the author name.
        Text(post.content, Modifier.padding(top = 6.dp), color = MtmColors.White.copy(alpha = 0.92f), fontSize = 14.sp)
    }
}

/*
 * Shows a live-sessions screen that switches between a list and a full-screen player, with the
 * choice held in LiveScreen's single nullable stream state. LiveList fetches streams once on entry
 * and splits them into live and non-live groups. Only live cards are clickable, and a click hands
 * that stream back to LiveScreen. LivePlayer plays it through an ExoPlayer when an HLS URL exists,
 * or otherwise through a WebView loading the embed URL. Its back button clears the state and
 * returns to the list.
 */
package pt.jalleren.app.native_.ui

import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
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
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import coil.compose.AsyncImage
import pt.jalleren.app.native_.data.MtmLiveStream
import pt.jalleren.app.native_.data.MtmSupabase

/**
 * Live: lives em curso no topo; restantes sessões (não-live) abaixo.
 * Tocador Media3 (HLS); link embed → WebView.
 */
@Composable
fun LiveScreen(modifier: Modifier = Modifier) {
    // Null means the list is shown. Leaving the list discards LiveList's remembered data, so
    // returning from the player shows the spinner and fetches again.
    var stream by remember { mutableStateOf<MtmLiveStream?>(null) }
    val current = stream
    if (current == null) LiveList(modifier) { stream = it } else LivePlayer(modifier, current) { stream = null }
}

/**
 * Results are held in a single nullable list: null while loading, empty on no data or failure, and
 * populated otherwise.
 */
@Composable
private fun LiveList(modifier: Modifier, onOpen: (MtmLiveStream) -> Unit) {
    val ctx = LocalContext.current
    var streams by remember { mutableStateOf<List<MtmLiveStream>?>(null) }
    // Runs once each time LiveList enters composition. Any exception becomes an empty list, so a
    // failed fetch shows the same "Sem sessões." text as a real empty result.
    LaunchedEffect(Unit) { streams = try { MtmSupabase.fetchLiveStreams(ctx) } catch (e: Exception) { emptyList() } }

    Column(modifier.fillMaxSize()) {
        Text("Ao Vivo", Modifier.padding(14.dp), color = MtmColors.Gold, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        val list = streams
        when {
            list == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = MtmColors.Gold) }
            list.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text("Sem sessões.", color = MtmColors.TextMuted) }
            else -> {
                // Example: three streams with one live give one clickable card under the live
                // header and two inert cards below. An empty group also drops its header.
                val live = list.filter(MtmLiveStream::isLive)
                val soon = list.filterNot(MtmLiveStream::isLive)
                LazyColumn(contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    if (live.isNotEmpty()) {
                        item { SectionLabel("● AO VIVO AGORA") }
                        // Both groups share one LazyColumn key space, so stream ids must be unique
                        // across the whole list, not just within a group.
                        items(live, key = { it.id }) { StreamCard(it, live = true) { onOpen(it) } }
                    }
                    if (soon.isNotEmpty()) {
                        item { SectionLabel("Próximas / Recentes") }
                        // The empty lambda is never invoked, because StreamCard disables clicks
                        // when live is false.
                        items(soon, key = { it.id }) { StreamCard(it, live = false) {} }
                    }
                }
            }
        }
    }
}

@Composable
private fun SectionLabel(s: String) =
    Text(s, modifier = Modifier.padding(vertical = 4.dp), color = MtmColors.Gold, fontSize = 12.sp, fontWeight = FontWeight.Bold)

/**
 * Renders a card with a 16:9 thumbnail or a same-sized placeholder, an optional LIVE badge, the
 * title and an optional educator name.
 */
@Composable
private fun StreamCard(stream: MtmLiveStream, live: Boolean, onClick: () -> Unit) {
    Column(
        Modifier.fillMaxWidth().background(MtmColors.Surface, RoundedCornerShape(16.dp))
            .clickable(enabled = live, onClick = onClick).padding(bottom = 10.dp)
    ) {
        Box {
            // Without a thumbnail URL, a plain box of the same aspect ratio keeps card heights
            // consistent.
            stream.thumbnailUrl?.let { AsyncImage(model = it, contentDescription = null, modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f)) }
                ?: Box(Modifier.fillMaxWidth().aspectRatio(16f / 9f).background(MtmColors.SurfaceHi))
            // Declared after the image inside the Box, so the badge draws on top of its top-left
            // corner.
            if (live) {
                Text(
                    "● LIVE",
                    Modifier.padding(8.dp).background(MtmColors.Red, RoundedCornerShape(6.dp)).padding(horizontal = 6.dp, vertical = 2.dp),
                    color = MtmColors.White, fontSize = 10.sp, fontWeight = FontWeight.Bold,
                )
            }
        }
        Text(stream.title, Modifier.padding(start = 12.dp, end = 12.dp, top = 8.dp),
            color = MtmColors.White, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        stream.educatorName?.let { Text(it, Modifier.padding(horizontal = 12.dp), color = MtmColors.TextMuted, fontSize = 12.sp) }
    }
}

@Composable
private fun LivePlayer(modifier: Modifier, stream: MtmLiveStream, onBack: () -> Unit) {
    val context = LocalContext.current
    Box(modifier.fillMaxSize().background(MtmColors.Black)) {
        when {
            // An HLS URL wins over an embed URL when both are set. With neither, the fallback
            // message is shown.
            stream.hls != null -> {
                // Keyed on the HLS URL. The player starts playback as soon as it is prepared,
                // because playWhenReady is true.
                val exo = remember(stream.hls) {
                    ExoPlayer.Builder(context).build().apply {
                        setMediaItem(MediaItem.fromUri(stream.hls!!)); prepare(); playWhenReady = true
                    }
                }
                // Frees the decoder and network resources when the player leaves composition, for
                // example after back clears the stream.
                DisposableEffect(Unit) { onDispose { exo.release() } }
                AndroidView(
                    factory = { ctx -> PlayerView(ctx).apply { player = exo; useController = true; setShowNextButton(false); setShowPreviousButton(false) } },
                    modifier = Modifier.fillMaxSize().align(Alignment.Center),
                )
            }
            stream.embed != null -> {
                AndroidView(
                    factory = { ctx ->
                        WebView(ctx).apply {
                            settings.javaScriptEnabled = true
                            // Lets the embedded page start media without a user tap.
                            settings.mediaPlaybackRequiresUserGesture = false
                            settings.domStorageEnabled = true
                            webChromeClient = WebChromeClient()
                            loadUrl(stream.embed!!)
                        }
                    },
                    modifier = Modifier.fillMaxSize(),
                    // Stops the embedded player when this screen leaves composition.
                    onRelease = { it.destroy() },
                )
            }
            else -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text("Sem player disponível.", color = MtmColors.TextMuted) }
        }
        // Declared last in the Box, so the button stays above the video or WebView. It triggers
        // onBack, which resets LiveScreen to the list.
        IconButton(onClick = onBack, modifier = Modifier.align(Alignment.TopStart).padding(8.dp)
            .background(MtmColors.Black.copy(alpha = 0.5f), RoundedCornerShape(20.dp))) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar", tint = MtmColors.White)
        }
    }
}

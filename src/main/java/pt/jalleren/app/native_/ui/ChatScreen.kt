/*
 * Shows a chat screen that switches between a channel list and one channel's messages, driven by a
 * single remembered selection. ChatScreen holds the selected channel. When it is null, ChannelList
 * renders, and its click callback sets the selection. When it is set, ChannelMessages renders, and
 * its back button clears it. Both views fetch from MtmSupabase inside a launched effect and turn
 * any exception into an empty list, so null state means loading and an empty list means either
 * nothing to show or a failed fetch. Sending posts through MtmSupabase, using the identity read
 * from AuthStore, and refetches the messages on success.
 */
package pt.jalleren.app.native_.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import pt.jalleren.app.native_.data.MtmChannel
import pt.jalleren.app.native_.data.MtmChatMessage
import pt.jalleren.app.native_.data.MtmSupabase

@Composable
fun ChatScreen(modifier: Modifier = Modifier) {
    // The selection is kept with remember rather than rememberSaveable, so it does not survive the
    // activity being recreated, and the channel list shows again.
    val selected = remember { mutableStateOf<MtmChannel?>(null) }
    val sel = selected.value
    if (sel == null) {
        ChannelList(modifier) { selected.value = it }
    } else {
        ChannelMessages(modifier, sel) { selected.value = null }
    }
}

@Composable
private fun ChannelList(modifier: Modifier, onOpen: (MtmChannel) -> Unit) {
    val ctx = LocalContext.current
    val channels = remember { mutableStateOf<List<MtmChannel>?>(null) }
    // Opening a channel removes ChannelList from composition and discards its remembered state.
    // Coming back therefore starts from null, shows the spinner and fetches the channels again.
    LaunchedEffect(Unit) {
        channels.value = try { MtmSupabase.fetchChatChannels(ctx) } catch (_: Exception) { emptyList() }
    }
    Column(modifier.fillMaxSize()) {
        Text(
            "Chat", color = MtmColors.Gold, fontSize = 22.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(14.dp),
        )
        // The null branch must come first because it is the loading state. After that, the list is
        // known to be non-null for the other branches.
        when (val list = channels.value) {
            null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = MtmColors.Gold) }
            // This branch compares by equality, so any empty list matches. That includes both an
            // empty server result and the fallback from a caught exception, and both show the same
            // message.
            emptyList<MtmChannel>() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text("Sem canais.", color = MtmColors.TextMuted) }
            else -> LazyColumn(contentPadding = PaddingValues(horizontal = 12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // Slugs are used as item keys, so each must be distinct within the list;
                // LazyColumn rejects duplicate keys at runtime.
                items(list, key = { it.slug }) { ch ->
                    Row(
                        Modifier.fillMaxWidth()
                            .clip(RoundedCornerShape(10.dp))
                            .clickable { onOpen(ch) }
                            .padding(horizontal = 14.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text("#", color = MtmColors.TextMuted, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                        Spacer(Modifier.width(8.dp))
                        Column(Modifier.weight(1f)) {
                            Text(ch.name, color = MtmColors.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                            // Only a null or zero-length description is hidden. A description made
                            // only of spaces still takes a line, cut to one line by maxLines.
                            if (!ch.description.isNullOrEmpty()) {
                                Text(ch.description, color = MtmColors.TextMuted, fontSize = 12.sp, maxLines = 1)
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun ChannelMessages(modifier: Modifier, channel: MtmChannel, onBack: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Null here means the first fetch has not finished. Later reloads assign the new list
    // directly, so the spinner does not return after a send.
    val messages = remember { mutableStateOf<List<MtmChatMessage>?>(null) }
    val draft = remember { mutableStateOf("") }
    val sending = remember { mutableStateOf(false) }

    // Loads the channel's messages; a failed fetch shows an empty list.
    suspend fun reload() {
        messages.value = try { MtmSupabase.fetchChatMessages(ctx, channel.slug) } catch (_: Exception) { emptyList() }
    }
    // The effect is keyed by slug, so it fetches again if a different channel is passed while this
    // composable stays on screen.
    LaunchedEffect(channel.slug) { reload() }

    Column(modifier.fillMaxSize()) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 6.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, contentDescription = "Voltar", tint = MtmColors.White) }
            Text(
                "# ${channel.name}", color = MtmColors.White, fontSize = 16.sp, fontWeight = FontWeight.SemiBold,
            )
        }
        // The weight makes the message area take all the height left over, which keeps the header
        // at the top and the input row at the bottom.
        Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            when (val list = messages.value) {
                null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = MtmColors.Gold) }
                emptyList<MtmChatMessage>() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text("Sem mensagens ainda.", color = MtmColors.TextMuted, fontSize = 13.sp) }
                else -> LazyColumn(contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Message ids serve as keys, so a duplicate id in the fetched list would fail
                    // the same way as a duplicate channel slug.
                    items(list, key = { it.id }) { msg ->
                        MessageRow(msg)
                    }
                }
            }
        }
        Row(
            Modifier.fillMaxWidth().padding(8.dp),
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // No keyboard action is wired to sending. Only the button below sends, and the field
            // grows to five lines, limited to 140 dp.
            OutlinedTextField(
                value = draft.value,
                onValueChange = { draft.value = it },
                modifier = Modifier.weight(1f).heightIn(min = 48.dp, max = 140.dp),
                placeholder = { Text("Mensagem") },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Default),
                maxLines = 5,
                shape = RoundedCornerShape(20.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = MtmColors.White,
                    unfocusedTextColor = MtmColors.White,
                    cursorColor = MtmColors.Gold,
                    focusedBorderColor = MtmColors.Border,
                    unfocusedBorderColor = MtmColors.Border,
                ),
            )
            // The text is trimmed before sending, so "  hi " is sent as "hi". A whitespace-only
            // draft, or a tap while a send is still running, is ignored. The draft is cleared
            // before the network call starts.
            IconButton(
                onClick = {
                    val text = draft.value.trim()
                    if (text.isEmpty() || sending.value) return@IconButton
                    sending.value = true
                    draft.value = ""
                    scope.launch {
                        // The sender name falls back from the user name to the email and then to
                        // the literal "Gestor". It is read at send time, inside the coroutine.
                        val sender = AuthStore.userName(ctx) ?: AuthStore.email(ctx) ?: "Gestor"
                        // orEmpty together with the takeIf below means a missing or empty subject
                        // reaches sendChatMessage as null, never as an empty string.
                        val uid = AuthStore.sub(ctx).orEmpty()
                        try {
                            // The message is posted by channel.id, while it is fetched by
                            // channel.slug, so the channel must have both.
                            val ok = MtmSupabase.sendChatMessage(ctx, channel.id, text, sender, uid.takeIf { it.isNotEmpty() })
                            // The list is refetched only when the send reports success; on failure
                            // the draft comes back, unless a new one was typed meanwhile. The
                            // `finally` re-enables sending even if the call throws.
                            if (ok) reload() else if (draft.value.isEmpty()) draft.value = text
                        } finally { sending.value = false }
                    }
                },
                modifier = Modifier
                    .background(MtmColors.Gold, RoundedCornerShape(24.dp)),
            ) { Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Enviar", tint = MtmColors.Black) }
        }
    }
}

/**
 * Renders one message as a header row with the sender and the relative time, with the body below
 * it. The timeAgo text is shown exactly as the model gives it.
 */
@Composable
private fun MessageRow(m: MtmChatMessage) {
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                m.senderName, color = MtmColors.Blue, fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
            )
            Text("  ·  ${m.timeAgo}", color = MtmColors.TextMuted, fontSize = 11.sp)
        }
        // Content is nullable. A message without content shows only its header row.
        m.content?.let {
            // The body text is drawn at 92% opacity of white, so it looks slightly dimmer than the
            // channel name.
            Text(it, color = MtmColors.White.copy(alpha = 0.92f), fontSize = 14.sp, modifier = Modifier.padding(top = 2.dp))
        }
    }
}

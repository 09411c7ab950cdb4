package pt.jalleren.app.native_.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import pt.jalleren.app.native_.data.MtmSignal
import pt.jalleren.app.native_.data.MtmSupabase

@Composable
fun T2TScreen(modifier: Modifier = Modifier) {
    val ctx = LocalContext.current
    // Coroutines launched from the dialogs belong to this scope and are cancelled if the screen
    // leaves composition.
    val scope = rememberCoroutineScope()

    // Null means "not loaded yet" and selects the spinner. reload only ever assigns a list, so
    // later reloads keep the old cards on screen until the new list arrives.
    var signals by remember { mutableStateOf<List<MtmSignal>?>(null) }
    var showAll by remember { mutableStateOf(false) }
    // A non-null value is what opens the confirmation dialog. It is cleared on confirm, cancel or
    // dismiss.
    var confirmSig by remember { mutableStateOf<MtmSignal?>(null) }
    var busy by remember { mutableStateOf(false) }
    // The first value is the success flag and the second is the message. A non-null pair opens the
    // result dialog.
    var resultMsg by remember { mutableStateOf<Pair<Boolean, String>?>(null) }

    // Em caso de erro a lista fica vazia.
    suspend fun reload() {
        // Any Exception becomes an empty list, so a failed fetch shows the same "Sem sinais
        // ativos." text as a real empty result.
        signals = try {
            MtmSupabase.fetchSignals(ctx)
        } catch (e: Exception) {
            emptyList()
        }
    }
    // The Unit key runs the load once per entry into composition, not on every recomposition.
    LaunchedEffect(Unit) { reload() }

    Column(modifier.fillMaxSize()) {
        Column(Modifier.padding(horizontal = 14.dp, vertical = 10.dp)) {
            Text("Tap to Trade", color = MtmColors.Gold, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            Text("Recebe o sinal e executa num toque", color = MtmColors.TextMuted, fontSize = 12.sp)
        }

        Row(Modifier.padding(horizontal = 14.dp).padding(bottom = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            SegChip(label = "Últimos 5", active = !showAll) { showAll = false }
            SegChip(label = "Todos", active = showAll) { showAll = true }
        }

        when {
            // The branches are checked in order, so the !! on signals below is only reached once
            // the null case has been excluded. signals is a delegated var, which is why it cannot
            // be smart-cast.
            signals == null ->
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = MtmColors.Gold) }
            signals!!.isEmpty() ->
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("Sem sinais ativos.", color = MtmColors.TextMuted, fontSize = 14.sp)
                }
            else -> {
                // With 12 signals and showAll false, the list shows the first 5. With 3 signals it
                // shows all 3, because take does not fail on short lists.
                val visible = signals!!.let { if (showAll) it else it.take(5) }
                LazyColumn(
                    contentPadding = PaddingValues(14.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Keys must be unique within the list, because LazyColumn rejects duplicate
                    // keys. Keying by id keeps each card's identity stable when a reload reorders
                    // the signals.
                    items(visible, key = { it.id }) { sig ->
                        SignalCard(sig) { confirmSig = sig }
                    }
                }
            }
        }
    }

    // Confirmação antes de executar o sinal.
    confirmSig?.let { sig ->
        AlertDialog(
            onDismissRequest = { confirmSig = null },
            title = { Text("Confirmar execução", color = Color.White) },
            text = { Text(sig.content.take(160), color = MtmColors.White.copy(alpha = 0.85f)) },
            confirmButton = {
                TextButton(onClick = {
                    confirmSig = null
                    busy = true
                    scope.launch {
                        // ok=true becomes (true, label or "Ordem enviada."). ok=false becomes
                        // (false, error or "Erro a executar."). A thrown exception becomes (false,
                        // its message or the same default).
                        resultMsg = try {
                            val r = MtmSupabase.executeT2TSignal(ctx, sig.id, sig.direction)
                            if (r.ok) true to (r.label ?: "Ordem enviada.")
                            else false to (r.error ?: "Erro a executar.")
                        } catch (e: Exception) {
                            false to (e.message ?: "Erro a executar.")
                        }
                        // busy is reset only after resultMsg is set, so the overlay stays up until
                        // the result dialog can appear.
                        busy = false
                    }
                }) { Text("CONFIRMAR", color = MtmColors.Gold, fontWeight = FontWeight.Bold) }
            },
            dismissButton = {
                TextButton(onClick = { confirmSig = null }) { Text("Cancelar", color = Color.White.copy(alpha = 0.8f)) }
            },
            containerColor = MtmColors.SurfaceHi,
        )
    }

    // The overlay is declared after the Column, so it is drawn above the list.
    if (busy) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = MtmColors.Gold) }
    }

    // Only the OK button triggers a reload. Dismissing the dialog from outside just clears the
    // message.
    resultMsg?.let { (ok, msg) ->
        AlertDialog(
            onDismissRequest = { resultMsg = null },
            title = { Text(if (ok) "\u2705 Sucesso" else "\u26a0\ufe0f Erro", color = MtmColors.White) },
            text = { Text(msg, color = MtmColors.White.copy(alpha = 0.85f)) },
            confirmButton = {
                TextButton(onClick = {
                    resultMsg = null
                    scope.launch { reload() }
                }) { Text("OK", color = MtmColors.Gold, fontWeight = FontWeight.Bold) }
            },
            containerColor = MtmColors.SurfaceHi,
        )
    }
}

@Composable
private fun SegChip(label: String, active: Boolean, onClick: () -> Unit) {
    // The active chip is gold with black text, and the inactive one is surface-coloured with muted
    // text.
    val bg = if (active) MtmColors.Gold else MtmColors.Surface
    val fg = if (active) MtmColors.Black else MtmColors.TextMuted
    // clickable comes before padding, so the whole rounded pill, padding included, responds to
    // taps.
    Text(
        text = label,
        modifier = Modifier
            .background(bg, RoundedCornerShape(20.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 6.dp),
        color = fg,
        fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold,
    )
}

@Composable
fun SignalCard(sig: MtmSignal, onExecute: () -> Unit) {
    // The match is exact and case-sensitive. For example, "buy" or an empty direction falls back
    // to the muted colour.
    val dirColor = when (sig.direction) {
        "BUY" -> MtmColors.Green
        "SELL" -> MtmColors.Red
        else -> MtmColors.TextMuted
    }
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MtmColors.Surface),
    ) {
        Column(Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // When direction is empty, no badge is drawn, but the channel text still keeps its
                // two leading spaces.
                if (sig.direction.isNotEmpty()) {
                    Text(
                        sig.direction,
                        modifier = Modifier
                            .background(dirColor, RoundedCornerShape(6.dp))
                            .padding(horizontal = 8.dp, vertical = 2.dp),
                        color = MtmColors.Black,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
                Text("  ${sig.channel}", color = MtmColors.TextMuted, fontSize = 11.sp)
                Text("  ·  ${sig.timeAgo}", color = MtmColors.TextMuted, fontSize = 11.sp)
            }
            Text(
                sig.content,
                modifier = Modifier.padding(top = 8.dp),
                color = MtmColors.White.copy(alpha = 0.92f),
                fontSize = 13.sp,
            )
            // Expired signals get a disabled button, so they can never set confirmSig. Every other
            // signal, including deferred or monitor-only ones, goes to the same confirmation
            // dialog.
            Button(
                onClick = onExecute,
                modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
                enabled = !sig.expired,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MtmColors.Gold,
                    contentColor = MtmColors.Black,
                    disabledContainerColor = MtmColors.SurfaceHi,
                    disabledContentColor = MtmColors.TextMuted,
                ),
            ) {
                // The label is chosen from the first matching branch. A signal that is both
                // expired and isDefer shows "Expirado". execGuard "DEFER" is only used when
                // neither isDefer nor isMonitorOnly is set.
                Text(
                    when {
                        sig.expired -> "Expirado"
                        sig.isDefer -> "PREPARAR EXECUÇÃO EXTERNA"
                        sig.isMonitorOnly -> "ACOMPANHAR SEM EXECUÇÃO MÓVEL"
                        sig.execGuard == "DEFER" -> "GUARDAR PREFERÊNCIA OFFLINE"
                        else -> "TAP TO TRADE →"
                    }
                )
            }
        }
    }
}

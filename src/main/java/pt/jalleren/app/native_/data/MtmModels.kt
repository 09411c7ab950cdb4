package pt.jalleren.app.native_.data

/** Sinal de Tap to Trade (tabela t2t_signals); expirado quando expires_at já passou. */
data class MtmSignal(
    val id: Long,
    val content: String,
    val direction: String,
    val channel: String,
    val timeAgo: String,
    val expired: Boolean,
    val isDefer: Boolean,
    val isMonitorOnly: Boolean,
    val execGuard: String?,
)

/** Resposta da função execute_t2t_signal: label quando ok, error quando não. */
data class MtmExecResult(val ok: Boolean, val label: String?, val error: String?)

data class MtmChannel(val id: Long, val slug: String, val name: String, val description: String?)

data class MtmChatMessage(val id: Long, val senderName: String, val timeAgo: String, val content: String?)

/** Sessão ao vivo: hls é o endereço para o Media3, embed o do leitor web. */
data class MtmLiveStream(
    val id: Long,
    val title: String,
    val educatorName: String?,
    val thumbnailUrl: String?,
    val hls: String?,
    val embed: String?,
    val isLive: Boolean,
)

data class MtmPost(val id: Long, val authorName: String, val timeAgo: String, val content: String)

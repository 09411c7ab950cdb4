/*
 * Reads and writes the native screens' backend over plain HTTP. Each public call builds a
 * PostgREST path or an RPC body and hands it to request, which runs on the IO dispatcher and
 * returns the raw response text. rows turns a JSON array into objects, and each fetch maps those
 * objects into a model. The address and key are read from the manifest on every request, so
 * nothing is kept between calls. Timestamps become short relative labels through timeAgo and
 * instant, and fields read through str keep a JSON null as null rather than as text.
 */
package pt.jalleren.app.native_.data

import android.content.Context
import android.content.pm.PackageManager
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration
import java.time.Instant
import java.time.OffsetDateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * MTM — Backend Supabase (API REST do PostgREST) dos ecrãs nativos.
 *
 * Endereço e chave anon vêm do manifest (meta-data SUPABASE_URL e SUPABASE_ANON_KEY).
 * Uma chamada falhada lança exceção; os ecrãs mostram então o texto de lista vazia.
 */
object MtmSupabase {

    /**
     * Newest first. expired compares expires_at with the clock at fetch time, so a signal that
     * lapses later still reads as live until the next fetch, and a row without expires_at is never
     * expired.
     */
    suspend fun fetchSignals(ctx: Context): List<MtmSignal> =
        rows(ctx, "t2t_signals?select=*&order=created_at.desc").map {
            // getLong throws on a row without id, so one such row fails the whole list rather than
            // being skipped.
            MtmSignal(
                id = it.getLong("id"),
                content = it.str("content").orEmpty(),
                direction = it.str("direction").orEmpty(),
                channel = it.str("channel").orEmpty(),
                timeAgo = timeAgo(it.str("created_at")),
                expired = it.str("expires_at")?.let { t -> instant(t) < Instant.now() } ?: false,
                isDefer = it.optBoolean("is_defer"),
                isMonitorOnly = it.optBoolean("is_monitor_only"),
                execGuard = it.str("exec_guard"),
            )
        }

    /**
     * The rpc/ path calls a database function, so the POST body carries its named arguments
     * p_signal_id and p_direction.
     */
    suspend fun executeT2TSignal(ctx: Context, id: Long, direction: String): MtmExecResult {
        val body = JSONObject().put("p_signal_id", id).put("p_direction", direction)
        // The reply must be one JSON object: a non-2xx status throws IOException inside request
        // first, and a body that is not an object throws JSONException.
        val r = JSONObject(request(ctx, "rpc/execute_t2t_signal", body))
        // ok defaults to false when absent, so a reply without it reads as a failure.
        return MtmExecResult(r.optBoolean("ok"), r.str("label"), r.str("error"))
    }

    /**
     * Sorted by name; slug and name use getString, so a row missing either throws JSONException.
     */
    suspend fun fetchChatChannels(ctx: Context): List<MtmChannel> =
        rows(ctx, "chat_channels?select=id,slug,name,description&order=name.asc").map {
            MtmChannel(it.getLong("id"), it.getString("slug"), it.getString("name"), it.str("description"))
        }

    /** Lidas pelo slug do canal (vista chat_messages_view); gravadas pelo id do canal. */
    suspend fun fetchChatMessages(ctx: Context, slug: String): List<MtmChatMessage> =
        rows(ctx, "chat_messages_view?select=id,sender_name,content,created_at&channel_slug=eq.${URLEncoder.encode(slug, "UTF-8")}&order=created_at.asc").map {
            MtmChatMessage(it.getLong("id"), it.str("sender_name").orEmpty(), timeAgo(it.str("created_at")), it.str("content"))
        }

    /** true quando a mensagem ficou gravada; uma falha de rede ou do servidor dá false. */
    suspend fun sendChatMessage(ctx: Context, channelId: Long, text: String, sender: String, uid: String?): Boolean {
        // sender_id is sent as JSON null for a user without an id, because put with a Kotlin null
        // would remove the key instead.
        val body = JSONObject().put("channel_id", channelId).put("content", text)
            .put("sender_name", sender).put("sender_id", uid ?: JSONObject.NULL)
        // Only IOException is caught. That covers a non-2xx status and network or timeout errors
        // from request; any other exception still reaches the caller.
        return try {
            // The insert's response body is ignored, since reaching this line already means a 2xx
            // status.
            request(ctx, "chat_messages", body)
            true
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Latest starts_at first; is_live defaults to false when absent.
     */
    suspend fun fetchLiveStreams(ctx: Context): List<MtmLiveStream> =
        rows(ctx, "live_streams?select=id,title,educator_name,thumbnail_url,hls_url,embed_url,is_live&order=starts_at.desc").map {
            MtmLiveStream(
                it.getLong("id"), it.str("title").orEmpty(), it.str("educator_name"), it.str("thumbnail_url"),
                it.str("hls_url"), it.str("embed_url"), it.optBoolean("is_live"),
            )
        }

    /**
     * A null author or content becomes an empty string, so every card has text to show.
     */
    suspend fun fetchFeedPosts(ctx: Context): List<MtmPost> =
        rows(ctx, "feed_posts?select=id,author_name,content,created_at&order=created_at.desc").map {
            MtmPost(it.getLong("id"), it.str("author_name").orEmpty(), timeAgo(it.str("created_at")), it.str("content").orEmpty())
        }

    /**
     * The response must be a JSON array of objects; anything else throws JSONException.
     */
    private suspend fun rows(ctx: Context, path: String): List<JSONObject> =
        JSONArray(request(ctx, path)).let { a -> List(a.length()) { a.getJSONObject(it) } }

    /** GET de [path], ou POST de [body]; devolve o corpo da resposta. */
    private suspend fun request(ctx: Context, path: String, body: JSONObject? = null): String = withContext(Dispatchers.IO) {
        val meta = ctx.packageManager.getApplicationInfo(ctx.packageName, PackageManager.GET_META_DATA).metaData
        val key = meta.getString("pt.jalleren.app.SUPABASE_ANON_KEY")
        // path is appended after /rest/v1/ unchanged, so callers must encode query values
        // themselves, as fetchChatMessages does for the slug.
        val conn = URL("${meta.getString("pt.jalleren.app.SUPABASE_URL")}/rest/v1/$path").openConnection() as HttpURLConnection
        try {
            // Waits up to 10 s to connect and 15 s between reads; a timeout is a
            // SocketTimeoutException, which is an IOException.
            conn.connectTimeout = 10_000
            conn.readTimeout = 15_000
            // PostgREST takes the key both as the apikey header and as a bearer token.
            conn.setRequestProperty("apikey", key)
            conn.setRequestProperty("Authorization", "Bearer $key")
            // With no body the connection stays a GET, the HttpURLConnection default.
            if (body != null) {
                conn.requestMethod = "POST"
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json")
                // The body is written before responseCode is read, because reading the status is
                // what sends the request.
                conn.outputStream.use { it.write(body.toString().toByteArray()) }
            }
            // Any status outside 200 to 299 throws with the path and code, for example HTTP 404
            // for an unknown table.
            if (conn.responseCode !in 200..299) throw IOException("Supabase $path: HTTP ${conn.responseCode}")
            conn.inputStream.bufferedReader().use { it.readText() }
        } finally {
            // Runs on both success and throw, so the connection is always released.
            conn.disconnect()
        }
    }

    /** Tempo relativo curto: "agora", "há 5 min", "há 3 h", "há 2 d". */
    private fun timeAgo(timestamp: String?): String {
        // A null timestamp gives an empty string. A future timestamp gives negative seconds, which
        // falls into the agora case.
        val s = timestamp?.let { Duration.between(instant(it), Instant.now()).seconds } ?: return ""
        return when {
            s < 60 -> "agora"
            // Integer division truncates: 3599 s gives há 59 min, and 7199 s gives há 1 h.
            s < 3_600 -> "há ${s / 60} min"
            s < 86_400 -> "há ${s / 3_600} h"
            else -> "há ${s / 86_400} d"
        }
    }

    /**
     * Needs ISO-8601 text with an offset; text without one throws DateTimeParseException.
     */
    private fun instant(timestamp: String): Instant = OffsetDateTime.parse(timestamp).toInstant()

    /**
     * isNull is true for a missing key and for JSON null alike, so both give null instead of an
     * empty string or the text null.
     */
    private fun JSONObject.str(name: String): String? = if (isNull(name)) null else optString(name)
}

package pt.jalleren.app.native_.ui

import android.content.Context

/**
 * Utilizador com sessão iniciada, tal como guardado em MTMPrefs: nome, e-mail e id (sub).
 * Cada um é null quando não existe. O início de sessão em si não é feito aqui.
 */
object AuthStore {
    fun userName(ctx: Context): String? = read(ctx, "user_name")
    fun email(ctx: Context): String? = read(ctx, "user_email")
    fun sub(ctx: Context): String? = read(ctx, "user_sub")

    private fun read(ctx: Context, key: String): String? =
        ctx.getSharedPreferences("MTMPrefs", Context.MODE_PRIVATE).getString(key, null)?.takeIf { it.isNotBlank() }
}

/*
 * Shows the splash screen, then forwards the launch intent's data and extras to MainActivity and
 * closes itself.
 */
package pt.jalleren.app

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen

/**
 * MTM — Splash Screen / Carregamento inicial
 *
 * Mostra o ícone de arranque e passa de imediato para MainActivity.
 */
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Instala a SplashScreen API antes do super.onCreate
        installSplashScreen()
        super.onCreate(savedInstanceState)

        // Encaminha para MainActivity preservando qualquer intent
        // (deep link, share intent, etc.)
        val mainIntent = Intent(this, MainActivity::class.java).apply {
            // Copia data e extras do intent original
            data = intent.data
            // With no extras an empty Bundle is passed, so putExtras always gets a non-null
            // argument.
            putExtras(intent.extras ?: Bundle())
        }
        startActivity(mainIntent)
        // Finishing takes the splash off the back stack, so Back from MainActivity does not return
        // here.
        finish()
    }
}

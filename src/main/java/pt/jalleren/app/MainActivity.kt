package pt.jalleren.app

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import pt.jalleren.app.databinding.ActivityMainBinding
import pt.jalleren.app.native_.ui.MtmTab

/**
 * MTM — Web app numa WebView com barra inferior nativa
 *
 * Abre o deep link (extra deeplink_url), o data do intent ou o endereço base da web app
 * (meta-data WEB_APP_URL do manifest). O site fala com a app por window.MTMAndroid.postMessage.
 */
class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    private lateinit var baseUrl: String

    // Cada item da barra inferior e o separador que abre
    private val navItems by lazy {
        mapOf(
            binding.navFeed to MtmTab.FEED,
            binding.navChat to MtmTab.CHAT,
            binding.navLive to MtmTab.LIVE,
            binding.navT2t to MtmTab.T2T,
            binding.navScanner to MtmTab.SCANNER,
            binding.navMais to MtmTab.MORE,
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        baseUrl = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            .metaData.getString("pt.jalleren.app.WEB_APP_URL").orEmpty().trimEnd('/')

        binding.webView.apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            addJavascriptInterface(WebAppInterface(this@MainActivity), "MTMAndroid")
            webViewClient = object : WebViewClient() {
                // Página carregada: para o indicador do pull-to-refresh
                override fun onPageFinished(view: WebView, url: String?) {
                    binding.swipeRefresh.isRefreshing = false
                }
            }
        }
        binding.swipeRefresh.setOnRefreshListener { binding.webView.reload() }
        navItems.forEach { (item, tab) -> item.setOnClickListener { openTab(tab) } }

        binding.webView.loadUrl(intent.getStringExtra(EXTRA_DEEPLINK) ?: intent.dataString ?: baseUrl)
    }

    // Toque numa notificação com a app aberta (CLEAR_TOP | SINGLE_TOP)
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        intent.getStringExtra(EXTRA_DEEPLINK)?.let { binding.webView.loadUrl(it) }
    }

    private fun openTab(tab: MtmTab) {
        navItems.forEach { (item, t) -> item.isSelected = t == tab }
        binding.webView.loadUrl("$baseUrl/${tab.key}")
    }

    fun setSwipeRefreshEnabled(enabled: Boolean) {
        binding.swipeRefresh.isEnabled = enabled
    }

    companion object {
        const val EXTRA_DEEPLINK = "deeplink_url"
    }
}

/*
 * Shows the about page: the bundled about/about.html asset is read into a string and loaded into a
 * WebView with JavaScript enabled. A JsBridge is exposed to the page as javaApi, so the page can
 * ask for version text and locale-dependent snippets or toggle debug mode. A progress dialog is
 * shown before loading, and ProgressChromeClient dismisses it once progress reaches 100. If the
 * layout cannot be set, the activity finishes without going further, and doDestroy destroys the
 * WebView.
 */
package yo.host.ui.options

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.fragment.app.Fragment
import uihelper.InsetsHelper
import streams.StreamUtils
import locale.LocaleManager
import app.services.Host
import baseactivity.BaseFragmentActivity
import v5.BuildFlags
import core.MainThread
import core.Logger
import yo.app.R
import yo.lib.mp.model.options.DebugOptions
import yo.lib.mp.model.options.GeneralSettings
import java.io.IOException
import java.io.InputStream

@SuppressLint("SetJavaScriptEnabled")
class AboutActivity : BaseFragmentActivity<Fragment?>(Host.getInstance().readyProvider) {

    private lateinit var progressDialog: ProgressDialog
    private var isDestroyed = false

    override fun doCreate(savedInstanceState: Bundle?) {
        try {
            setContentView(R.layout.about_activity)
        } catch (e: UnsatisfiedLinkError) {
            finish()
            return
        } catch (e: Exception) {
            Logger.report(e)
            finish()
            return
        }
        val layout = findViewById<View>(R.id.about_layout)
        InsetsHelper.applyInsets(this, layout)
        checkNotNull(supportActionBar).setDisplayHomeAsUpEnabled(true)
        title = LocaleManager.localize("About")
        val aboutWeb = findViewById<WebView>(R.id.web_content)
        var stream: InputStream? = null
        try {
            stream = assets.open("about/about.html")
        } catch (e: IOException) {
            Logger.exception(e)
        }
        val aboutContent = StreamUtils.readString(stream!!)
        aboutWeb.setWebChromeClient(ProgressChromeClient())
        val bridge = JsBridge(applicationContext)
        aboutWeb.getSettings().setJavaScriptEnabled(true)
        // Only the methods marked with JavascriptInterface can be called from the page, as
        // javaApi.methodName().
        aboutWeb.addJavascriptInterface(bridge, "javaApi")
        // setForceDarkAllowed exists from Android Q onward, and it is turned on only when the
        // night-mode resource flag is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && resources.getBoolean(R.bool.isNightMode)) {
            aboutWeb.setForceDarkAllowed(true)
        }
        progressDialog = ProgressDialog(this)
        progressDialog.setMessage(LocaleManager.localize("Please wait..."))
        progressDialog.setProgress(0)
        progressDialog.show()
        // The base URL is the asset file itself, so relative links and resources in the page
        // resolve inside the about asset folder.
        aboutWeb.loadDataWithBaseURL("file:///android_asset/about/about.html", aboutContent, "text/html", "utf-8", null)
    }

    override fun doDestroy() {
        isDestroyed = true
        findViewById<WebView>(R.id.web_content).destroy()
    }

    private inner class ProgressChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            progressDialog.setProgress(newProgress)
            // Progress runs from 0 to 100, and the dialog is dismissed only at 100.
            if (newProgress == 100) {
                progressDialog.dismiss()
            }
            super.onProgressChanged(view, newProgress)
        }
    }

    /**
     * The WebView calls these methods on a background thread, not the main thread.
     */
    inner class JsBridge(context: Context?) {
        @android.webkit.JavascriptInterface
        fun getBuildVersion(): String {
            var value = BuildFlags.getVersionName()
            // Debug builds append a new line to the version name, holding a break tag and the
            // client id.
            if (BuildFlags.DEBUG) value += """
                        
                        <br/>cid=${GeneralSettings.getClientId()}
                        """.trimIndent()
            return value
        }

        @android.webkit.JavascriptInterface
        fun getMessageFromRussia(): String =
            if (LocaleManager.isRussian()) "Сделано в России, с любовью." else "Made in Russia with Love."

        @android.webkit.JavascriptInterface
        fun getForPdaString(): String {
            // Outside the Russian locale the page gets an empty string; otherwise it gets an HTML
            // paragraph with a forum link.
            if (!LocaleManager.isRussian()) {
                return ""
            }
            return "Задайте нам вопрос или сообщите о проблеме.\n" +
                "<a href=\"http://4pda.to/forum/index.php?showtopic=566120\" target=\"_blank\">Погода SkyView на 4PDA</a><br/>\n" +
                "<br/>\n"
        }

        @android.webkit.JavascriptInterface
        fun getFacebookString() : String {
            // Returns an empty string for the Chinese locale, and otherwise an HTML line with a
            // follow link.
            if (LocaleManager.isChina()) {
                return ""
            }
            return "Follow the project: <a href=\"http://facebook.com/skyviewapp\" target=\"_blank\">facebook.com/skyviewapp</a><br/>\n"

        }

        @android.webkit.JavascriptInterface
        fun enableDebug() {
            // The toggle is posted to the main thread because bridge calls arrive off it, and each
            // call flips the current mode.
            MainThread.getInstance().dispatch { DebugOptions.isDebugMode = !DebugOptions.isDebugMode }
            this@AboutActivity.finish()
        }
    }

    companion object
}

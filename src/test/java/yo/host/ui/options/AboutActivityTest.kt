/*
 * Checks that AboutActivity loads its about page from the assets with a base URL, so the page can
 * call the javaApi bridge. It also checks that the bridge's enableDebug flips the debug mode and
 * finishes the activity.
 */
package yo.host.ui.options

import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import yo.app.R
import yo.lib.mp.model.options.DebugOptions

@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {
    @Test
    fun showsItsPageWhoseBridgeTogglesTheDebugMode() {
        val activity = startScreen(AboutActivity::class.java)
        val web = shadowOf(activity.findViewById<WebView>(R.id.web_content))
        val page = web.lastLoadDataWithBaseURL
        assertEquals("file:///android_asset/about/about.html", page.baseUrl)
        assertTrue(page.data.contains("javaApi.getBuildVersion()"))

        // The bridge object is fetched from the WebView shadow by the same name the page uses.
        val bridge = web.getJavascriptInterface("javaApi") as AboutActivity.JsBridge
        assertEquals("Made in Russia with Love.", bridge.getMessageFromRussia())
        val debugMode = DebugOptions.isDebugMode
        bridge.enableDebug()
        idle()
        // The mode is compared with the value read before the call, so the test holds whichever
        // mode it starts in.
        assertEquals(!debugMode, DebugOptions.isDebugMode)
        assertTrue(activity.isFinishing)
    }
}

package yo.tv

import android.app.UiModeManager
import android.content.res.Configuration
import android.os.Looper
import android.view.View
import core.YoApp
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.StubServer
import yo.activity.MainActivity
import yo.app.R
import yo.lib.mp.model.options.GeneralSettings

@RunWith(RobolectricTestRunner::class)
class TvStartTest {
    @Test
    @Config(qualifiers = "television")
    fun onATvTheAppStartsOnTheTvFragment() {
        val server = StubServer.start(0)
        try {
            GeneralSettings.setServerRootDomain(server.rootDomain)
            shadowOf(YoApp.getContext().getSystemService(UiModeManager::class.java)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(activity.getFragment() is TvFragment)
            // The location screens (location.ui) show in the TV fragment's container.
            assertNotNull(activity.getFragment()!!.requireView().findViewById<View>(R.id.search_fragment))
        } finally {
            server.stop()
        }
    }
}

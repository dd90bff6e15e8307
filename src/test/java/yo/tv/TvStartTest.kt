package yo.tv

import android.app.NotificationManager
import android.app.UiModeManager
import android.content.res.Configuration
import android.view.View
import app.services.Host
import core.YoApp
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import yo.activity.MainActivity
import yo.activity.MainScreenRule
import yo.app.R
import yo.lib.mp.model.options.GeneralOptions

@RunWith(RobolectricTestRunner::class)
class TvStartTest {
    @get:Rule
    val main = MainScreenRule()

    @Test
    @Config(qualifiers = "television")
    fun onATvTheAppStartsOnTheTvFragmentAndItsWindowRunsWithoutTheGuides() {
        shadowOf(YoApp.getContext().getSystemService(UiModeManager::class.java)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        // With notifications off and not yet asked for, a phone's start shows the permission guide (on the main fragment).
        shadowOf(YoApp.getContext().getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        Host.getInstance().loadModel { GeneralOptions.isNotificationPermissionRequested = false }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val tv = activity.getFragment() as TvFragment
        main.settle { tv.window?.isRunning() == true }
        assertNull(tv.window!!.guideController.activeGuide)
        // The location screens (location.ui) show in the TV fragment's container.
        assertNotNull(tv.requireView().findViewById<View>(R.id.search_fragment))
        controller.close()
    }
}

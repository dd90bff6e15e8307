package yo.radar

import android.content.Intent
import android.content.pm.ShortcutManager
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import app.services.RadarShortcutCreator
import launch.RadarLaunchArgs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StubServer
import yo.app.R
import yo.lib.mp.model.RemoteConfigLoadTask
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.YoModelHelper
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.options.GeneralSettings

@RunWith(RobolectricTestRunner::class)
class RadarActivityTest {
    private val server = StubServer.start(0)

    @After
    fun tearDown() {
        server.stop()
        YoModel.locationManager.setFixedHomeId(null)
    }

    @Test
    fun homeRadarShowsItsTileAndIsOfferedAsShortcut() {
        GeneralSettings.setServerRootDomain(server.rootDomain)
        RemoteConfigLoadTask(YoModelHelper.remoteConfigDefaultsXmlLocator).start()
        YoModelHelper.initNetworking()
        LocationInfoCollection.put(LocationInfo("gn:1415117987", "London", 51.51, -0.13, null))
        YoModel.locationManager.setFixedHomeId("gn:1415117987")
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, RadarActivity::class.java).putExtras(RadarLaunchArgs.createBundle())
        val activity = Robolectric.buildActivity(RadarActivity::class.java, intent).setup().get()
        assertEquals("Radar: London", activity.findViewById<TextView>(R.id.title).text.toString())
        val tile = activity.findViewById<ImageView>(R.id.radar_tile)
        val end = System.currentTimeMillis() + 10000
        while (tile.drawable == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(256, (tile.drawable as BitmapDrawable).bitmap.width)

        val shortcut = app.getSystemService(ShortcutManager::class.java).dynamicShortcuts.single()
        assertEquals("radar", shortcut.id)
        assertEquals("Radar", shortcut.shortLabel)
        assertEquals(RadarActivity::class.java.name, shortcut.intent!!.component!!.className)

        // no radar near the pole: no shortcut is offered
        app.getSystemService(ShortcutManager::class.java).removeAllDynamicShortcuts()
        LocationInfoCollection.put(LocationInfo("gn:1715018000", "North Pole", 89.0, 0.0, null))
        YoModel.locationManager.setFixedHomeId("gn:1715018000")
        RadarShortcutCreator().pinRadarShortcut()
        assertTrue(app.getSystemService(ShortcutManager::class.java).dynamicShortcuts.isEmpty())
    }
}

/*
 * A Robolectric test of how LocationManager resolves the home id. It detects a location from the
 * network address against a local stub server, polling the main looper for up to 10 s. It then
 * checks the order of preference: the fixed home id first, then the device's geo location, then
 * the detected one. The server's root domain is set and networking initialised before the manager
 * is created, so the detect task talks to the stub server.
 */
package yo.lib.mp.model.location

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.StubServer
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.YoModelHelper
import yo.lib.mp.model.options.GeneralSettings

@RunWith(RobolectricTestRunner::class)
class LocationManagerTest {
    @Test
    fun homeIsTheFixedOneElseTheDevicesElseTheNetworkAddresss() {
        val server = StubServer.start(0)
        GeneralSettings.setServerRootDomain(server.rootDomain)
        YoModelHelper.initNetworking()
        YoModel.initYoServers()
        val manager = LocationManager()
        val task = manager.getIpLocationDetectTask()
        task.start()
        val end = System.currentTimeMillis() + 10000
        // The task finishes through the main looper, so the looper is drained every 10 ms until
        // the task is finished or 10 s have passed.
        while (!task.isFinished && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // The server is stopped before the assertions, so a failed assertion does not leave it
        // running.
        server.stop()
        assertTrue(task.isSuccess)
        // With neither a fixed home nor a geo location set, the home is the id the detection
        // found.
        assertEquals(task.info!!.id, manager.resolveHomeId())
        manager.geoLocationInfo.locationId = "gn:1"
        assertEquals("gn:1", manager.resolveId("#home"))
        manager.fixedHomeId = "gn:2"
        assertEquals("gn:2", manager.resolveId("#home"))
        // A bare number is resolved to the same number with the "gn:" prefix.
        assertEquals("gn:561333121", manager.resolveId("561333121"))
    }
}

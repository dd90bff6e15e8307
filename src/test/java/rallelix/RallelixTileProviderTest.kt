/*
 * Runs RallelixTileProvider against the stub server's radar host. setUp clears stored radar
 * authentication, loads the remote config defaults and sets up networking, so each test starts
 * logged out. Fetching a tile logs in first and returns a 256-pixel-wide image. The same tile and
 * time give the same bytes, and an hour later gives different bytes. A wrong password yields
 * neither a tile nor stored authentication.
 */
package rallelix

import android.graphics.BitmapFactory
import app.config.server.ServerConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StubServerRule
import yo.lib.mp.model.RemoteConfigLoadTask
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.YoModelHelper

@RunWith(RobolectricTestRunner::class)
class RallelixTileProviderTest {
    @get:Rule
    val stubs = StubServerRule()
    private val noon = 1_714_564_800_000L // 2024-05-01T12:00:00Z

    @Before
    fun setUp() {
        YoModel.radar.authenticationData = null
        RemoteConfigLoadTask(YoModelHelper.remoteConfigDefaultsXmlLocator).start()
        YoModelHelper.initNetworking()
    }

    @Test
    fun tilesAreFetchedAfterLogin() {
        // The radar base URL is the stub's root domain under a radar subdomain.
        assertEquals("http://radar.${stubs.server.rootDomain}/", ServerConfig.baseUrl)
        val provider = RallelixTileProvider.create()
        val tile = provider.getTileBytes(8, 5, 4, 1, noon)!!
        assertTrue(YoModel.radar.isAuthenticationDatValid())
        val bitmap = BitmapFactory.decodeByteArray(tile, 0, tile.size)
        assertEquals(256, bitmap.width)
        assertTrue(provider.getTileBytes(8, 5, 4, 1, noon)!!.contentEquals(tile))
        // Adding 3,600,000 ms (one hour) to the time must give a different image.
        assertFalse(provider.getTileBytes(8, 5, 4, 1, noon + 3_600_000)!!.contentEquals(tile))
    }

    @Test
    fun refusedLoginGivesNoTile() {
        // Credentials with a wrong password are set for the same base URL.
        ServerConfig.setCredentials(ServerConfig.baseUrl!!, "radar", "wrong")
        val provider = RallelixTileProvider.create()
        assertFalse(provider.ensureAuthenticated())
        assertNull(provider.getTileBytes(8, 5, 4, 1, noon))
        assertNull(YoModel.radar.authenticationData)
    }
}

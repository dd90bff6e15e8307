/*
 * Exercises TileCacheImpl, a cache of tile data keyed by tile parameters, and TileParentIndex,
 * which maps a child tile to the parent registered for it. TileCacheImpl's state is shared across
 * tests, so setUp clears it and cancels its timer before each one. The tests show that a lookup
 * must match the layer's source as well as the coordinates. A missing child is answered by looking
 * up its parent through the index. clearWhenExpired empties the cache only once the keep time has
 * passed since the init time.
 */
package app.tilecache

import android.os.Looper
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tile.TileParams
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TileCacheTest {
    private val radar = TileParams.Layer("precipitation", TileParams.Source("radar"))

    /**
     * Every tile shares one fixed time and the radar layer unless another layer is passed.
     */
    private fun tile(x: Int, y: Int, z: Int, layer: TileParams.Layer = radar) = TileParams(x, y, z, 1_700_000_000_000L, layer)

    @Before
    fun setUp() {
        TileCacheImpl.clearAndCancelTimer()
    }

    @Test
    fun tilesAreFoundAgainAndAMissingTileIsAnsweredByItsParent() {
        val parent = tile(1, 1, 2)
        val child = tile(2, 3, 3)
        TileCacheImpl.put(TileData(parent, byteArrayOf(1, 2)))
        assertArrayEquals(byteArrayOf(1, 2), TileCacheImpl.get(tile(1, 1, 2))!!.data)
        // The same coordinates with a different source find nothing.
        assertNull(TileCacheImpl.get(tile(1, 1, 2, TileParams.Layer("precipitation", TileParams.Source("other")))))

        val index = TileParentIndex()
        // The pairing is registered by hand; the lookup below goes child, then index, then cache.
        index.addChild(parent, child)
        assertNull(TileCacheImpl.get(child))
        val found = TileCacheImpl.get(index.findParent(child)!!)!!
        assertEquals(parent, found.params)
        assertEquals(true, found.isLoaded)
        // Removing the parent also drops the child's mapping.
        index.removeParent(parent)
        assertNull(index.findParent(child))
    }

    @Test
    fun matchingTilesAreRemovedAndTheCacheIsClearedWhenItsKeepTimeHasPassed() {
        TileCacheImpl.put(TileData(tile(1, 0, 1), byteArrayOf(1)))
        TileCacheImpl.put(TileData(tile(0, 0, 1), byteArrayOf(2)))
        TileCacheImpl.removeMatching { it.params.x == 1 }
        // The main looper is idled before the removal is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(TileCacheImpl.get(tile(1, 0, 1)))
        assertNotNull(TileCacheImpl.get(tile(0, 0, 1)))

        // Keep time is 60 s, counted from now: the tile is still there after 30 s and gone after
        // 61 s.
        TileCacheImpl.setKeepTime(60_000)
        TileCacheImpl.setInitTime(System.currentTimeMillis())
        TileCacheImpl.clearWhenExpired()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertNotNull(TileCacheImpl.get(tile(0, 0, 1)))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertNull(TileCacheImpl.get(tile(0, 0, 1)))
    }
}

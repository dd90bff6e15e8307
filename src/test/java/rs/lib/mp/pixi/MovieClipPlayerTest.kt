/*
 * Checks that a MovieClipPlayer moves a SubTextureAnimation one frame per main-looper step and
 * stays on the last frame.
 */
package rs.lib.mp.pixi

import android.os.Looper.getMainLooper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MovieClipPlayerTest {
    @Test
    fun playsTheFramesInOrderAndStopsOnTheLast() {
        val base = BaseTexture()
        // Three frames are cut side by side at x 0, 10 and 20, so rect.x tells which frame is
        // showing.
        val clip = SubTextureAnimation(Array(3) { SubTexture(base, Rectangle(it * 10f, 0f, 10f, 10f)) })
        DisplayContainer().addChild(clip)
        val player = MovieClipPlayer(clip)
        var endsHeard = 0
        player.frameListener = MovieClipPlayer.FrameListener { endsHeard++ }
        val shown = ArrayList<Float>()
        // Each step runs 33 ms of main-looper time. The frames shown go 10, 20, 20, 20, and the
        // frame listener is called twice.
        repeat(4) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(33))
            shown.add(clip.getTexture().rect.x)
        }
        assertEquals(listOf(10f, 20f, 20f, 20f), shown)
        assertEquals(2, endsHeard)
        val alone = SubTextureAnimation(clip.subTextures)
        alone.updateTransform()
        assertEquals(10f, alone.getTexture().rect.x)
    }
}

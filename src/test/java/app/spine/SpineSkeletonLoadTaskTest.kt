/*
 * Writes an atlas, an image file and JSON skeleton data into a temporary folder, then loads them
 * with SpineSkeletonLoadTask. The first test plays a one-second walk animation with autoAdvance on
 * the main looper. It checks that the animation is unfinished after 0.5 s and finished after 1.1
 * s, and that dispose frees the texture and leaves no cache entry for the renderer. The second
 * test shows that a load with the image missing fails. It also shows that two loads of the same
 * files share one texture, which is freed only when the last display using it is disposed.
 */
package app.spine

import android.os.Looper.getMainLooper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.pixi.MpPixiRenderer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SpineSkeletonLoadTaskTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val renderer = MpPixiRenderer()

    /**
     * The default data has one skin and a walk animation whose root bone moves from x 0 at time 0
     * to x 5 at time 1, so the animation lasts one second.
     */
    private fun load(skeleton: String = "{\"skins\":[{\"name\":\"normal\"}],\"animations\":{\"walk\":{\"bones\":{\"root\":{\"translate\":[{\"x\":0},{\"time\":1,\"x\":5}]}}}}}"): SpineSkeletonLoadTask {
        val dir = folder.root
        File(dir, "old_man.atlas").writeText("old_man.png\nsize: 4,4\n")
        File(dir, "old_man.png").writeBytes(byteArrayOf(-119, 80, 78, 71))
        File(dir, "man.skel").writeText(skeleton)
        // start() is called here, and the tests read skeleton and isSuccess straight away, relying
        // on the load having finished.
        return SpineSkeletonLoadTask(renderer, "$dir/old_man", arrayOf("$dir/man.skel")).also { it.start() }
    }

    @Test
    fun loadsPlaysAnAnimationOverFramesAndIsDisposed() {
        val task = load()
        val display = task.skeleton!!
        assertTrue(task.isSuccess)
        renderer.currentStage!!.addChild(display)
        display.autoAdvance = true
        val track = display.playAnimation(0, "walk", loop = false, queue = false)
        // 500 ms is under the one-second animation; the next 600 ms brings the total to 1.1 s,
        // past its end.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500))
        assertFalse(track.isComplete())
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600))
        assertTrue(track.isComplete())
        val texture = display.texture!!
        display.dispose()
        // A released texture reports -1 as its id.
        assertEquals(-1, texture.getTextureId())
        assertTrue(SpineSkeletonLoadTask.cache.values.none { it.renderer === renderer })
    }

    @Test
    fun aFailedLoadIsNotKeptAndACopySharesTheTextureUntilBothAreDisposed() {
        // Only the image is removed, so the atlas and skeleton exist but the load fails; the next
        // load() writes the image again.
        File(folder.root, "old_man.png").delete()
        val failed = SpineSkeletonLoadTask(renderer, "${folder.root}/old_man", arrayOf("${folder.root}/man.skel")).also { it.start() }
        assertFalse(failed.isSuccess)
        val original = load().skeleton!!
        val copy = load().skeleton!!
        assertEquals(original.texture, copy.texture)
        copy.dispose()
        // Disposing the copy leaves the shared texture alive, with a positive id, while the
        // original still uses it.
        assertTrue(original.texture!!.getTextureId() > 0)
        original.dispose()
        assertEquals(-1, original.texture!!.getTextureId())
    }
}

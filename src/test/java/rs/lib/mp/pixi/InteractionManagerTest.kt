/*
 * Checks how a stage routes motion events to the topmost interactive object under them, keeps
 * routing later events to that object after a type 0 event, and bubbles them to parents.
 */
package rs.lib.mp.pixi

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InteractionManagerTest {
    /**
     * Each box is interactive with a 100 by 100 hit rectangle from its own origin, so it covers x
     * to x + 100 in its parent's space.
     */
    private fun box(name: String, x: Float) = DisplayContainer().apply {
        this.name = name
        this.x = x
        interactive = true
        setHitRect(Rectangle(0f, 0f, 100f, 100f))
    }

    @Test
    fun touchGoesToTheTopObjectUnderItUntilReleasedAndBubblesWhenAsked() {
        val renderer = MpPixiRenderer()
        val stage = checkNotNull(renderer.currentStage)
        val back = box("back", 0f)
        val front = box("front", 50f)
        val knob = box("knob", 10f)
        stage.addChild(back)
        stage.addChild(front)
        front.addChild(knob)
        stage.updateTransform()
        val seen = ArrayList<String>()
        for (obj in listOf(back, front)) obj.onMotion.add { seen.add("${obj.name} ${it.type}") }
        knob.onMotion.add { seen.add("knob ${it.type}"); it.bubbles = true }

        stage.dispatchRsEvent(RsEvent(0, 55f, 10f), 0)
        stage.dispatchRsEvent(RsEvent(2, 20f, 10f), 0)
        stage.dispatchRsEvent(RsEvent(1, 20f, 10f), 0)
        stage.dispatchRsEvent(RsEvent(0, 20f, 10f), 0)
        stage.dispatchRsEvent(RsEvent(0, 70f, 10f), 0)

        // The boxes span these stage x ranges: back 0 to 100, front 50 to 150, knob 60 to 160. A
        // type 0 event at 55 hits front, which also keeps the type 2 and type 1 events at 20. The
        // next type 0 at 20 hits back only. At 70 the knob is on top, and its bubbles flag passes
        // the event to front, its parent, but not to back.
        assertEquals(listOf("front 0", "front 2", "front 1", "back 0", "knob 0", "front 0"), seen)
        renderer.dispose()
    }
}

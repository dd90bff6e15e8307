/*
 * Loads the old man and door Spine skeletons in one composite preload task and turns them into
 * positioned scene actors once the part is attached. Each load listener names its skeleton and
 * stores it in loadedActors, and doAfterAttach matches entries by that name. The old man gets a
 * walk animation, a DoorEntryActor script and a tap listener that cycles skins. The door plays an
 * idle animation. A debug ball is added when the owning landscape has debugging enabled. Detaching
 * disposes the container.
 */
package app.landscape

import app.actor.SpineActor
import app.animation.SpineAnimationController
import ui.FontSource
import app.spine.SpineSkeletonDisplay
import app.spine.SpineSkeletonLoadTask
import text.TextFieldFactory
import text.TextFormat
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.actor.ActorUtil
import rs.lib.mp.pixi.Circle
import rs.lib.mp.pixi.RsEvent
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.Task2
import yo.lib.mp.gl.landscape.actor.LandscapeActor
import yo.lib.mp.gl.landscape.core.LandscapePart

class VillageLandscape(path: String) : LandscapePart(path) {
  private var eventCounter = 0
  lateinit var ball: LandscapeActor
  /**
   * Filled by the load listeners when their tasks finish and emptied at the end of doAfterAttach,
   * so it only carries skeletons from preload to attach.
   */
  private val loadedActors: MutableList<SpineSkeletonDisplay> = mutableListOf()
  /**
   * Assigned in doAfterAttach only when the old man skeleton loaded; outfitListener reads it and
   * is registered only on that actor.
   */
  lateinit var oldman: SpineSkeletonDisplay

  // Each tap on the old man switches to the next skin in turn.
  private val outfitListener =
    EventListener<RsEvent> {
      // The counter is read before it is incremented, so the seventh tap reads 6, 6 % 5 = 1,
      // giving naked_flowers. The first tap sets holiday, which is already the skin set on attach.
      when (eventCounter++ % 5) {
        0 -> oldman.skeleton.setSkin("holiday")
        1 -> oldman.skeleton.setSkin("naked_flowers")
        2 -> oldman.skeleton.setSkin("naked_grey")
        3 -> oldman.skeleton.setSkin("naked_strip")
        4 -> oldman.skeleton.setSkin("normal")
      }
    }

  private class DoorLoadListener(private val loadTask: SpineSkeletonLoadTask,
                                 private val landscape: VillageLandscape) : EventListener<Event> {
    override fun onEvent(e: Event) {
      // There is no success check here, so a finished task with a null skeleton throws
      // IllegalStateException.
      val skeletonActor = loadTask.skeleton ?: error("Required value was null.")
      skeletonActor.name = "door"
      landscape.loadedActors.add(skeletonActor)
    }
  }

  private class OldManLoadListener(private val loadTask: SpineSkeletonLoadTask,
                                   private val landscape: VillageLandscape) : EventListener<Event> {
    override fun onEvent(e: Event) {
      // A failed load adds nothing, so no old man actor is created and oldman stays uninitialised.
      if (!loadTask.isSuccess()) return
        val skeletonActor = loadTask.skeleton ?: error("Required value was null.")
        skeletonActor.name = "oldman"
        landscape.loadedActors.add(skeletonActor)
    }
  }

  override fun doCreatePreloadTask(): Task2 {
    val preloadTask = CompositeTask()
    val doorTask = SpineSkeletonLoadTask(renderer, "landscape/village2/old_man", arrayOf("landscape/village2/door.skel"))
    doorTask.onFinishSignal.add(DoorLoadListener(doorTask, this))
    preloadTask.add(doorTask)

    val oldManTask = SpineSkeletonLoadTask(
      renderer,
      "landscape/village2/old_man",
      arrayOf("landscape/village2/man.skel", "landscape/village2/fisherman.skel")
    )
    oldManTask.onFinishSignal.add(OldManLoadListener(oldManTask, this))
    preloadTask.add(oldManTask)

    // Both child tasks are added before start, so the returned composite is already running with
    // both of them.
    preloadTask.start()
    return preloadTask
  }

  override fun doAfterAttach() {
    super.doAfterAttach()
    ActorUtil.setup(container)

    // Throws ClassCastException if the owning landscape is not a SeasonalLandscape.
    if ((landscape as SeasonalLandscape).debugEnabled) {
      createBall()
    }

    // Only the two names set by the listeners are handled; any other entry is skipped. The door is
    // placed at z 456, behind the old man at z 400.
    loadedActors.forEach { skeletonActor ->
      if (skeletonActor.name == "oldman") {
        skeletonActor.autoAdvance = true
        skeletonActor.setDefaultMix(0.1f)
        skeletonActor.skeleton.setSkin("holiday")
        skeletonActor.setSlotColors("hat", floatArrayOf(1f, 1f, 1f, 0f, 0f, 0f, 0f, 0f))
        skeletonActor.setSlotColors("hat_1", floatArrayOf(1f, 1f, 1f, 0f, 0f, 0f, 0f, 0f))
        skeletonActor.setSlotColors("wite", floatArrayOf(1f, 1f, 1f, 0f, 0f, 0f, 0f, 0f))
        oldman = skeletonActor

        val controller = SpineAnimationController(skeletonActor).apply { setAnimation("walk/walk") }
        val actor = SpineActor(view, controller)

        actor.name = skeletonActor.name
        actor.setZOrderUpdateEnabled(true)
        actor.scale = 0.5f
        actor.setWorldX(0f)
        actor.setWorldZ(400f)
        actor.updateTransform()
        actor.onTap.addListener(outfitListener)
        actor.runScript(DoorEntryActor(actor, view, container))
        container.addChild(actor)
      } else if (skeletonActor.name == "door") {
        val controller = SpineAnimationController(skeletonActor).apply { setAnimation("idle") }
        val actor = SpineActor(view, controller)

        actor.name = skeletonActor.name
        actor.setZOrderUpdateEnabled(true)
        actor.scale = 0.85f
        actor.setWorldX(-2f)
        actor.setWorldY(-5f)
        actor.setWorldZ(456f)
        actor.updateTransform()
        container.addChild(actor)
      }
    }
    // After clearing, a later doAfterAttach without a new preload creates no actors.
    loadedActors.clear()
  }

  private fun createBall() {
    val shape = Circle().apply {
      setColor(0xFFFF00)
      setRadius(20f)
      // The pivot Y becomes the radius, 20, which offsets the shape one radius vertically from its
      // position.
      setPivotY(getRadius())
    }
    ball = LandscapeActor(view, shape).apply {
      name = "ball"
      setZOrderUpdateEnabled(true)
    }
    val style = TextFormat(FontSource.defaultFont(), 15)
    TextFieldFactory.create(style).apply {
      setText("")
      setX(10f)
      // Sharing the circle's pivot Y keeps the label vertically aligned with the ball, 10 units to
      // the side.
      setPivotY(shape.getPivotY())
      ball.addChild(this)
    }
    container.addChild(ball)
    ball.setWorldZ(210f)
    ball.setWorldX(0f)
    ball.setWorldY(0f)
  }

  override fun doDetach() {
    // The check keeps dispose from running on a container that is already disposed.
    if (!container.isDisposed()) {
      container.dispose()
    }
    super.doDetach()
  }
}

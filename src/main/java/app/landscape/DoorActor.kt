/*
 * Drives a Spine-animated landscape character through a queue of scripted commands: walking
 * between navigation-graph nodes, turning, stretching, and going in or out through a door.
 * Subclasses fill the queue in fillCommands, and nextCommand pops its head. setState runs the
 * entry action of the new state, while doTick runs the per-frame logic and calls
 * setState(ST_PICK_COMMAND) when a state finishes, which pulls the next command. Walking pushes a
 * damped velocity toward the target node, and applyForce moves the actor in landscape coordinates
 * so speed follows the projector's depth scale. animName, animTrack and facing are shared by the
 * entry code, the tick code and runBaseAnimation.
 */
package app.landscape

import d7.MathUtil
import render.mesh.ScreenPoint
import render.mesh.Vec2
import md.ModelObject
import rs.lib.mp.gl.actor.ActorScript
import rs.lib.mp.pixi.DisplayContainer
import app.spine.SpineSkeletonDisplay
import app.spine.TrackEntry
import yo.lib.mp.gl.landscape.core.LandscapeView
import kotlin.math.PI
import kotlin.math.exp
import kotlin.math.min

@Suppress("PrivatePropertyName", "LocalVariableName", "PropertyName")
abstract class DoorActor(obj: ModelObject, view: LandscapeView, private val container: DisplayContainer) : ActorScript(obj) {
		private val landscapeView = view
		protected val spine = actor.content as SpineSkeletonDisplay
		protected lateinit var animTrack: TrackEntry
		/**
		 * The command being executed; it is lateinit, so the ST_WALK branches of setState and
		 * doTick throw if reached before any command has been taken.
		 */
		private lateinit var currentCmd: Pair<Int, Int>
		/**
		 * Construction fails with IllegalStateException when the landscape has no navigation
		 * graph; CMD_WALK arguments and HOME_NODE index its nodes.
		 */
		protected val pathGraph = checkNotNull(landscapeView.landscape.getNavGraph())
		/**
		 * FIFO queue of (command, argument) pairs; the argument is a node index for CMD_WALK, a
		 * state for CMD_ANIMATE, milliseconds for CMD_ANIMATE_WAIT and a facing for CMD_SET_FACING
		 * and CMD_ROTATE.
		 */
		protected val commands = mutableListOf<Pair<Int, Int>>()
		private var state = ST_PICK_COMMAND
		private var phase = PHASE_NORMAL
		private var facing = FACING_LEFT
		private var turnState = TURN_22D
		private var animName = ""
		private var variant = 0
		private var waitTime = 0L
		private var velocity = Vec2(0f)
		private var lastPosition = Vec2(0f)
		/**
		 * Time scale for every animation and a multiplier on walking speed; rotation and reversed
		 * pull animations also use boostScale, so they run at 1.3 * 1.5 = 1.95.
		 */
		private val speedScale = 1.3f
		private val boostScale = 1.5f
		

		/**
		 * Records the previous state, switches to the new one and runs its entry action, while
		 * doTick handles the same state every frame; states without a branch here, such as
		 * ST_PAUSED, only change the field.
		 */
		protected open fun setState(newState: Int) {
			val prevState = state
			state = newState
			when (state) {
				ST_PICK_COMMAND -> nextCommand(prevState)
				ST_WALK -> {
					if (currentCmd.first != CMD_WALK) return

					// handle direction changes at the start of walking
					lastPosition = Vec2(actor.worldX, actor.worldZ)
					// A node index missing from the graph throws NullPointerException here.
					val push = pathGraph.getNode(currentCmd.second)!!
					val pushPos = push.position()
					val direction = vectorBetween(lastPosition, pushPos)
					// Facing is chosen from the sign of x in landscape space, and a target
					// straight ahead with x of 0 counts as left.
					val newFacing = if (direction.x > 0f) FACING_RIGHT else FACING_LEFT

					// When variant is 0 and facing changes, the walk is preceded by a turn:
					// PHASE_ROTATE plays the rotation animation, then doTick replays it reversed
					// with flipped scale as PHASE_PULL before returning to PHASE_NORMAL.
					if (variant != 0 || facing == newFacing) {
						// start walking
						phase = PHASE_NORMAL
					} else {
						// start direction change animation
						phase = PHASE_ROTATE
						facing = newFacing
						// from walking animation to rotation animation
						animName = toRotationAnim(animName)

						animTrack = spine.playAnimation(0, animName, false, false)
						animTrack.setMixDuration(0.3f)
						animTrack.setTimeScale(speedScale * boostScale)

					}
				}
				ST_ROTATE -> {
					// Reached from CMD_ROTATE, which has already set facing; doTick brakes the
					// actor while this plays and then moves to ST_PULL.
					if (variant != 0) return

					// from walking animation to rotation animation
					animName = toRotationAnim(animName)

					animTrack = spine.playAnimation(0, animName, false, false)
					animTrack.setMixDuration(0.3f)
					animTrack.setTimeScale(speedScale * boostScale)
				}
				ST_MENIT -> {
					velocity = Vec2(0f)

					animTrack = spine.playAnimation(0, "animation", false, false)
					animTrack.setTimeScale(speedScale)
				}
				ST_STRETCH -> {
					velocity = Vec2(0f)

					animTrack = spine.playAnimation(0, "stretch", false, false)
					animTrack.setMixDuration(0.5f)
					animTrack.setTimeScale(speedScale)
				}
				ST_STANDUP -> {

					// change skeleton and reset to the walking animation
					animName = ""
					// animName is cleared first so runBaseAnimation cannot skip the walk animation
					// on the new skeleton; if nextCommand finds the queue empty, doTick later
					// falls back to ST_PICK_COMMAND.
					spine.setSkeletonPath("fisherman")
					runBaseAnimation("walk/walk")

					nextCommand(prevState)
				}
				ST_GO_HOME -> {
					facing = FACING_LEFT

					// Scale 1 faces left and -1 mirrors the skeleton to face right.
					if (variant == 0) spine.skeleton.setScaleX(if (facing == FACING_LEFT) 1f else -1f)

					animTrack = spine.playAnimation(0, "home_in", false, false)
					animTrack.setMixDuration(0.3f)
					animTrack.setTimeScale(speedScale)

					doorSpine?.let {
						val animTrack = it.playAnimation(0, "open_home_in", false, false)
						animTrack.setTimeScale(speedScale)
					}
				}
				ST_COME -> {
					facing = FACING_RIGHT

					if (variant == 0) spine.skeleton.setScaleX(if (facing == FACING_LEFT) 1f else -1f)

					// Set directly on the animation state with zero mix duration, so home_out
					// starts without blending.
					animTrack = spine.animationState.setAnimation(0, "home_out", false)
					animTrack.setMixDuration(0f)
					animTrack.setTimeScale(speedScale)

					doorSpine?.let {
						val animTrack = it.playAnimation(0, "open_home_out", false, false)
						animTrack.setTimeScale(speedScale)
					}
				}
				ST_STANDUP_OLD -> {

					// change skeleton and reset to the walking animation
					animName = ""
					spine.setSkeletonPath("village2/man.skel")
					runBaseAnimation("walk/walk")

					nextCommand(prevState)
				}
				ST_JOY -> {
					animTrack = spine.animationState.setAnimation(0, "joy", false)
					animTrack.setMixDuration(0f)
					animTrack.setTimeScale(speedScale)
				}
				ST_PULL -> {
					if (variant != 0) return

					animTrack = spine.playAnimation(0, animName, false, false)
					animTrack.setMixDuration(0f)
					animTrack.setReverse(true)
					animTrack.setTimeScale(speedScale * boostScale)
					spine.skeleton.setScaleX(if (facing == FACING_LEFT) 1f else -1f)
				}
			}

		}

		/**
		 * Takes the head of the queue, refilling it from fillCommands when empty; if it stays
		 * empty the state is left unchanged. Each branch first restores state to prevState so the
		 * nested setState records the state from before ST_PICK_COMMAND.
		 */
		protected fun nextCommand(prevState: Int) {
			if (commands.isEmpty()) {
				fillCommands()
				if (commands.isEmpty()) return
			}

			currentCmd = commands[0]
			commands.removeFirst()

			when (currentCmd.first) {
				CMD_WALK -> {
					state = prevState
					setState(ST_WALK)
				}
				CMD_STRETCH -> {
					state = prevState
					setState(ST_STRETCH)
				}
				CMD_ROTATE -> {
					// The argument names the facing being left: 1 (FACING_LEFT) turns right, and
					// any other value turns left.
					facing = if (currentCmd.second == FACING_LEFT) FACING_RIGHT else FACING_LEFT
					state = prevState
					setState(ST_ROTATE)
				}
				CMD_STANDUP -> {
					state = prevState
					setState(ST_STANDUP)
				}
				CMD_ANIMATE -> {
					state = prevState
					setState(currentCmd.second)
				}
				CMD_ANIMATE_WAIT -> {
					state = prevState
					setState(ST_PAUSED)
					// Set after setState because ST_PAUSED has no entry action; doTick counts it
					// down in milliseconds.
					waitTime = currentCmd.second.toLong()
				}
				CMD_SET_FACING -> {
					facing = currentCmd.second
					state = prevState
					// Re-entering ST_PICK_COMMAND takes the next command at once, so a facing
					// change costs no frame.
					setState(ST_PICK_COMMAND)
				}
			}
		}

		/**
		 * Projects both world points onto the ground plane (y = 0) and returns the landscape-space
		 * vector from srcWS to dstWS.
		 */
		protected fun vectorBetween(srcWS: Vec2, dstWS: Vec2): Vec2
		{
			val srcLS = landscapeView.getProjector().worldToLandscape(ScreenPoint(srcWS.x, 0f, srcWS.z))
			return landscapeView.getProjector().worldToLandscape(ScreenPoint(dstWS.x, 0f, dstWS.z)) - srcLS
		}

		/**
		 * Resets scale, horizontal speed and facing, then takes the first command; subclasses
		 * queue commands before calling this.
		 */
		override fun doStart() {
			spine.autoAdvance = true
			spine.skeleton.setScaleX(1f)

			actor.vx = 0f
			actor.interactive = true
			actor.zOrderUpdateEnabled = true
			facing = FACING_LEFT

			setState(ST_PICK_COMMAND)
		}

		override fun doTick(elapsed: Long) {
			// elapsed is in milliseconds; dt is the same interval in seconds for the physics.
			val dt = elapsed * 0.001f

			when (state) {
				ST_WALK -> {
					if (currentCmd.first != CMD_WALK) return

					val pos = Vec2(actor.worldX, actor.worldZ)
					val push = pathGraph.getNode(currentCmd.second)!!
					val pushPos = push.position()
					val kx = pushPos - lastPosition
					// k is the fraction of the segment from lastPosition to the node already
					// covered, found by projecting the actor onto it: start (0,0), node (10,0) and
					// actor (10.5,0) give k = 10 * 10.5 / 100 = 1.05, so overshooting still counts
					// as arrival.
					val k = kx.dot(pos - lastPosition) / kx.dot(kx)
					val dir = vectorBetween(lastPosition, pushPos).normalized()
					val angleDeg = dir.angle * (180f / Math.PI.toFloat())
					val prevTurn = turnState
					// Headings with z above -0.1, or angles under 11 degrees, fall in the 22
					// degree band; steeper headings toward negative z fall in the 45 degree band.
					turnState = if (dir.z > -0.1f || angleDeg < 11f) TURN_22D else TURN_45D
					// A near-zero segment means the actor already stands on the node and its k is
					// meaningless, so that also ends the command.
					if (k >= 1f || kx.lengthSquared < 0.000001f) {
						setState(ST_PICK_COMMAND)

						// return to just skip any action for current frame ins case of ST_WALK
						return
					} else {
						// Pushes toward the node with force 100 and damping 2; wide selects the
						// speed curve ending at 20 rather than 18.
						applyForce((pushPos - pos).normalized() * 100f, 2f, dt, dir.z > -0.1f)
						when (phase) {
							PHASE_NORMAL -> {
								// Example: angleDeg 20 with dir.z 0.3 selects ANIM_WALK_22, while
								// the same angle with dir.z -0.5 selects ANIM_WALK_FROM_22.
								val baseAnim =
									if (variant == 0) ANIM_WALK else if (facing == FACING_LEFT) ANIM_WALK_NORMAL else ANIM_WALK_FLIP
								when {
									!(dir.z > -0.1f) -> when {
										state == ST_WALK -> when {
											// Moving from the 22 into the 45 degree band toward
											// negative z plays a one-shot transition, and the next
											// branch waits for it to complete before choosing a
											// looping walk.
											turnState == TURN_45D && prevTurn == TURN_22D -> runBaseAnimation(
												ANIM_ROT_22_TO_FROM_22,
												false
											)
											// check if waiting for deferred animation to finish
											animName != ANIM_ROT_22_TO_FROM_22 || animTrack.isComplete() -> {
												val animName = when {
													angleDeg < 11f -> baseAnim
													angleDeg < 33f -> ANIM_WALK_FROM_22
													else -> ANIM_WALK_FROM_45
												}
												runBaseAnimation(animName)
											}
										}
									}
									state == ST_WALK -> {
										val animName = when {
											angleDeg < 11f -> baseAnim
											angleDeg < 33f -> ANIM_WALK_22
											else -> ANIM_WALK_45
										}
										runBaseAnimation(animName)
									}
								}

								if (variant == 0) spine.skeleton.setScaleX(if (facing == FACING_LEFT) 1f else -1f)
							}
							// Once the turn finishes, it is replayed in reverse with X scale set
							// for the new facing.
							PHASE_ROTATE -> if (animTrack.isComplete()) {
								phase = PHASE_PULL
								animTrack = spine.playAnimation(0, animName, false, false)
								animTrack.setMixDuration(0f)
								animTrack.setReverse(true)
								animTrack.setTimeScale(speedScale * boostScale)
								spine.skeleton.setScaleX(if (facing == FACING_LEFT) 1f else -1f)
							}
							// Walking animations resume once the reversed track is within 0.3 s of
							// its start.
							PHASE_PULL -> if (animTrack.getAnimationTime() <= 0.3f) phase = PHASE_NORMAL
						}
					}
				}
				ST_STRETCH -> if (animTrack.isComplete()) setState(ST_PICK_COMMAND)
				ST_ROTATE -> {
					// Zero force with damping 4 only brakes the remaining velocity while turning.
					applyForce(Vec2(0f), 4f, dt, true)
					if (animTrack.isComplete()) setState(ST_PULL)
				}
				ST_PULL -> {
					applyForce(Vec2(0f), 4f, dt, true)
					if (animTrack.getAnimationTime() <= 0.3f) setState(ST_PICK_COMMAND)
				}
				ST_STANDUP -> {
					setState(ST_PICK_COMMAND)
				}
				ST_GO_HOME -> {
					// During the first second the actor is pulled onto HOME_NODE by lerping with
					// the track time: at t = 0.5 it covers half the remaining gap each tick, and
					// at t = 1 it lands on the node while velocity shrinks by 1 - t.
					if (animTrack.getTrackTime() <= 1f) {
						val push = checkNotNull(pathGraph.getNode(HOME_NODE))
						val pushPos = push.position()
						val t = animTrack.getTrackTime()
						actor.worldX = MathUtil.lerp(actor.worldX, pushPos.x, t)
						actor.worldZ = MathUtil.lerp(actor.worldZ, pushPos.z, t)
						velocity *= 1f - t
					} else {
						actor.worldZ = BG_Z
						// Alpha stays at or above 1 until 5.43 s of track time, then falls
						// linearly to 0 at 6.43 s; at 6.0 s it is 1 - 0.567 = 0.433.
						spine.alpha = 1f - min((animTrack.getTrackTime() - TIME_HOME_IN_START + 1f) / TIME_HOME_IN_END, 1f)
					}
					if (animTrack.isComplete()) setState(ST_PICK_COMMAND)
				}
				ST_COME -> {
					// Fades in between 0.2 s and 0.7 s of track time: at 0.45 s alpha is 0.25 /
					// 0.5 = 0.5, and before 0.2 s the value is negative.
					spine.alpha = min((animTrack.getTrackTime() - TIME_HOME_OUT_START) / TIME_HOME_OUT_END, 1f)
					if (animTrack.getTrackTime() > 1f) actor.worldZ = BG_Z - 2f

					if (animTrack.isComplete()) setState(ST_PICK_COMMAND)
				}
				ST_MENIT -> if (animTrack.isComplete()) setState(ST_PICK_COMMAND)
				ST_JOY -> if (animTrack.isComplete()) setState(ST_PICK_COMMAND)
				ST_PAUSED -> {
					// Each tick subtracts at most 50 ms, so long frames cannot swallow the wait: a
					// 1000 ms wait at 200 ms per tick still takes 20 ticks.
					waitTime -= min(50L, elapsed)
					if (waitTime <= 0) setState(ST_PICK_COMMAND)
				}
			}
		}

		abstract fun fillCommands()

		/**
		 * Play new animation if name does not match already playing. Return 'true' if animation is started.
		 */
		protected fun runBaseAnimation(name: String, loop: Boolean = true): Boolean
		{
			// Skipping an unchanged name lets doTick call this every frame without restarting the
			// loop.
			if (name == animName) return false

			animTrack = spine.playAnimation(0, name, loop, false)
			// Blend time depends on the outgoing animation: 0.3 s when leaving a rotation
			// animation, 0.9 s otherwise.
			animTrack.setMixDuration(if (animName.startsWith("rotation/rotation")) 0.3f else 0.9f)
			animTrack.setTimeScale(speedScale)

			animName = name
			return true
		}

		// accelerates by the force with damping and moves the actor along the landscape
		protected fun applyForce(force: Vec2, damping: Float, dt: Float, wide: Boolean) {
			// Exponential damping: with dt 0.016 s and damping 2, the velocity plus force is
			// multiplied by exp(-0.032), about 0.968, and then capped at 50.
			velocity = (velocity + force * dt) * exp((-dt * damping).toDouble()).toFloat()
			velocity.clampLength(50f)
			if (actor.worldX > 10000.0) return

			if(velocity.lengthSquared <= 0.000001f) return

			val pos = Vec2(actor.worldX, actor.worldZ)
			val next = pos + velocity * dt
			val start = toLandscapeCoords(pos)
			// Velocity sets only the direction and the fraction of the 50 cap, while the distance
			// moved is computed in landscape space.
			val step = toLandscapeCoords(next) - start
			if (step.lengthSquared <= 0.000001f) return

			step.normalize()
			// normalize angle to [0..1]
			var angle = step.angle * 2f / PI.toFloat()
			angle = MathUtil.clamp(angle, 0f, 0.5f)
			// Example: angle 0, velocity at the cap and a projector speed scale of 1 give 35 * 1 *
			// 1 * 1.3 = 45.5 landscape units per second.
			var speed =
				(if (wide) MathUtil.lerp(35f, 20f, angle) else MathUtil.lerp(35f, 18f, angle)) * landscapeView.getProjector().getSpeedScale(pos.z) * (velocity.length / 50f) * speedScale
			// The new landscape point is mapped back to world X and Z using the projector scale at
			// its own depth.
			val target = projectToScreen(start + step * dt * speed)
			actor.worldX = target.x
			actor.worldZ = target.z

			// Throws IllegalStateException if the projection produced a non-finite position.
			check(!actor.worldX.isInfinite() && !actor.worldX.isNaN())
			check(!actor.worldZ.isInfinite() && !actor.worldZ.isNaN())
		}

		private fun toLandscapeCoords(p: Vec2): Vec2 {
			return landscapeView.getProjector().worldToLandscape(ScreenPoint(p.x, 0f, p.z))
		}

		private fun projectToScreen(p: Vec2): ScreenPoint {
			val s = landscapeView.getProjector().getScale(p.z)
			return ScreenPoint(
				landscapeView.getProjector().landscapeToWorldX(p.x, s),
				0f,
				landscapeView.getProjector().landscapeToWorldZ(p.z, s))
		}

		private val doorObject: ModelObject?
			get() {
				// Null when the container has no child named door, in which case the door
				// animations in setState are skipped.
				return container.getChildByNameOrNull("door") as ModelObject?
			}

		private val doorSpine: SpineSkeletonDisplay?
			get() {
				return doorObject?.getView()?.getContent() as SpineSkeletonDisplay?
			}

		/**
		 * Both from_22 and from_45 map to rotation_from_22, and any other name, including the
		 * plain walk, maps to rotation/rotation.
		 */
		private fun toRotationAnim(name: String): String {
			return when (name) {
				ANIM_WALK_FROM_22 -> ANIM_ROT_FROM_22
				ANIM_WALK_FROM_45 -> ANIM_ROT_FROM_22
				ANIM_WALK_22 -> ANIM_ROT_22
				ANIM_WALK_45 -> ANIM_ROT_45
				else -> "rotation/rotation"
			}
		}

		companion object {
			protected const val CMD_WALK = 0
			protected const val CMD_STRETCH = 1
			protected const val CMD_ROTATE = 2
			protected const val CMD_STANDUP = 3
			protected const val CMD_ANIMATE = 4
			protected const val CMD_ANIMATE_WAIT = 5
			protected const val CMD_SET_FACING = 6

			protected const val ST_WALK = 1
			protected const val ST_ROTATE = 2
			protected const val ST_MENIT = 3
			protected const val ST_PICK_COMMAND = 4
			protected const val ST_STRETCH = 5
			protected const val ST_STANDUP = 6
			protected const val ST_GO_HOME = 7
			protected const val ST_COME = 8
			protected const val ST_PAUSED = 9
			protected const val ST_JOY = 10
			protected const val ST_PULL = 11
			protected const val ST_STANDUP_OLD = 12

			private const val ANIM_WALK = "walk/walk"


			private const val ANIM_WALK_NORMAL = "walk_normal"
			private const val ANIM_WALK_FLIP = "walk_flip"
			private const val ANIM_WALK_22 = "walk/diagonal_walk_22"
			private const val ANIM_WALK_45 = "walk/diagonal_walk_45"
			private const val ANIM_WALK_FROM_22 = "walk/diagonal_walk_from_22"
			private const val ANIM_WALK_FROM_45 = "walk/diagonal_walk_from_45"

			private const val ANIM_ROT_22 = "rotation/rotation_22"
			private const val ANIM_ROT_45 = "rotation/rotation_45"
			private const val ANIM_ROT_FROM_22 = "rotation/rotation_from_22"
			private const val ANIM_ROT_22_TO_FROM_22 = "rotation/rotation_22_to_from_22"

			/**
			 * Navigation node index used as the door position by ST_GO_HOME and by subclasses.
			 */
			protected const val HOME_NODE = 2
			private const val BG_Z = 457f
			private const val TIME_HOME_IN_START = 6.4333334f
			private const val TIME_HOME_IN_END = 1f
			private const val TIME_HOME_OUT_START = 0.2f
			private const val TIME_HOME_OUT_END = 0.5f

			private const val PHASE_NORMAL = 1
			private const val PHASE_ROTATE = 2
			private const val PHASE_PULL = 3

			private const val TURN_45D = 3
			private const val TURN_22D = 4

			private const val FACING_LEFT = 1
			private const val FACING_RIGHT = 2

			
		}
	}

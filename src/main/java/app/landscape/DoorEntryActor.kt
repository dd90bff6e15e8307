/*
 * Starts the character hidden at the door node, waits a second and brings it out, then walks a
 * fixed route of navigation nodes back in through the door. fillCommands queues the same route
 * each time the queue empties, so the cycle repeats.
 */
package app.landscape

import md.ModelObject
import rs.lib.mp.pixi.DisplayContainer
import yo.lib.mp.gl.landscape.core.LandscapeView

class DoorEntryActor(obj: ModelObject, view: LandscapeView, container: DisplayContainer) : DoorActor(obj, view, container) {

		override fun doStart() {
			val push = checkNotNull(pathGraph.getNode(HOME_NODE))
			val pushPos = push.position()

			actor.worldX = pushPos.x
			actor.worldZ = pushPos.z + 2f

			spine.alpha = 0f
			spine.updateSkeleton(0f)

			// These come before the route, so the first cycle opens with a 1 s wait and the
			// ST_COME exit; super.doStart then takes the first command.
			commands.add(Pair(CMD_ANIMATE_WAIT, 1000))
			commands.add(Pair(CMD_ANIMATE, ST_COME))

			fillCommands()
			super.doStart()
		}



		override fun fillCommands() {
			commands.add(Pair(CMD_ROTATE, 0))
			commands.add(Pair(CMD_WALK, 9))
			commands.add(Pair(CMD_WALK, 14))
			commands.add(Pair(CMD_WALK, 12))
			commands.add(Pair(CMD_WALK, 15))
			commands.add(Pair(CMD_WALK, 10))
			commands.add(Pair(CMD_WALK, 11))
			commands.add(Pair(CMD_WALK, 16))
			commands.add(Pair(CMD_WALK, 13))
			commands.add(Pair(CMD_WALK, 17))
			commands.add(Pair(CMD_WALK, HOME_NODE))
			commands.add(Pair(CMD_ANIMATE, ST_GO_HOME))
			commands.add(Pair(CMD_ANIMATE_WAIT, 2000))
			commands.add(Pair(CMD_ANIMATE, ST_COME))
		}
	}

package rs.lib.mp.gl.actor

import rs.lib.mp.pixi.DisplayContainer
import yo.lib.mp.gl.landscape.actor.LandscapeActor

object ActorUtil {
    /** Readies a container for actors: puts the ones it holds in their z order. */
    fun setup(container: DisplayContainer) = sortByZ(container)

    /** Farther actors first, so nearer ones are drawn over them; other children stay behind, in their order. */
    fun sortByZ(container: DisplayContainer) {
        // Non-actors sort as MAX_VALUE, first in descending order. The sort is stable, so ties
        // keep their order.
        container.getChildren().sortByDescending { (it as? LandscapeActor)?.worldZ ?: Float.MAX_VALUE }
    }
}

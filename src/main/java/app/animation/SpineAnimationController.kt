package app.animation

import app.spine.SpineSkeletonDisplay

/** Plays a spine skeleton's animations by name. */
class SpineAnimationController(val display: SpineSkeletonDisplay) {
    /** Plays the animation in a loop on track 0, in place of what played there. */
    fun setAnimation(name: String) {
        display.playAnimation(0, name, loop = true, queue = false)
    }
}

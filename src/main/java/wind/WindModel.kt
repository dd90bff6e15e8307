package wind

import landscapecontext.LandscapeContext

/** The wind that sways a landscape's art in its context; it blows while the landscape plays. */
class WindModel {
    private var context: LandscapeContext? = null
    private var play = false

    fun setContext(context: LandscapeContext) {
        this.context = context
    }

    fun setPlay(play: Boolean) {
        this.play = play
    }

    fun dispose() {
        // Drops the context and stops the play; setContext() can attach a context again
        // afterwards.
        context = null
        play = false
    }
}

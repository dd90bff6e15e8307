/*
 * Cycles an image through its sub-textures, one frame per transform update, until gotoFrame or
 * stop halts it.
 */
package rs.lib.mp.pixi

/**
 * An empty array throws here, because the first sub-texture is read at construction.
 */
class SubTextureAnimation(val subTextures: Array<SubTexture>) : ImageObject(subTextures[0]) {

    init {
        this.isUpdateEnabled = true
    }

    private val frameStep = 1
    private val loop = true
    private var playing = true

    var frameIndex = 0
        private set


    override fun doUpdateTransform() {
        if (!playing) return

        val newFrame = frameIndex + frameStep
        frameIndex = newFrame

        if (!loop && newFrame >= subTextures.size) {
            if (newFrame > subTextures.size - 1) {
                gotoFrame(subTextures.size - 1)
            }
            return
        }

        // frameIndex keeps growing and only the texture index wraps: with 3 frames, frameIndex 4
        // shows sub-texture 1. The first update shows frame 1, since frame 0 is set by the
        // constructor.
        val index = newFrame % subTextures.size
        setTexture(subTextures[index])
    }

    val frameCount: Int
        get() = subTextures.size

    /**
     * This also stops playback, so later updates leave the texture unchanged.
     */
    fun gotoFrame(frame: Int) {
        playing = false
        frameIndex = frame
        setTexture(subTextures[frame % subTextures.size])
    }

    fun stop() {
        playing = false
    }
}

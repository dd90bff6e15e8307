/*
 * Drives a SubTextureAnimation frame by frame from its own Ticker, between a 1-based startFrame
 * and endFrame, forward or backward. Each tick reads the clip's 0-based frameIndex, picks the next
 * 1-based frame, moves the clip there and may call frameListener. On the last frame in the play
 * direction it either jumps (bounce) or stops the ticker, optionally rewinding (stopAtEnd).
 * dispose detaches the ticker and disposes the clip.
 */
package rs.lib.mp.pixi

import rs.lib.mp.event.Event
import core.Logger
import y6.Ticker

class MovieClipPlayer(val movieClip: SubTextureAnimation) {
    private var customName: String? = null
    val name: String
        get() = customName ?: movieClip.name
    var forward: Boolean = true
    var bounce: Boolean = false
    var stopAtEnd: Boolean = false

    var endFrame: Int = -1
        set(value) {
            // -1 means the clip's last frame, e.g. a 24-frame clip gets 24.
            field = if (value == -1) movieClip.frameCount else value
        }
    var startFrame: Int = 1
        set(value) {
            // -1 maps to 1, and the clip jumps at once to the new start, converted to 0-based.
            field = if (value == -1) 1 else value
            movieClip.gotoFrame(field - 1)
        }

    private val ticker = Ticker(33)
    var frameListener: FrameListener? = null

    /**
     * The clip is stopped so only this ticker advances it; endFrame starts at the frame count,
     * while startFrame keeps 1 without moving the clip.
     */
    init {
        endFrame = movieClip.frameCount
        movieClip.stop()
        ticker.event.addListener(this::tick)
        ticker.start()
    }

    fun setFps(fps: Int) {
        // e.g. 30 fps gives 33, the initial interval; the fraction is truncated.
        ticker.interval = (1000f / fps).toLong()
    }

    fun setPaused(paused: Boolean) {
        ticker.paused = paused
    }

    /**
     * The ticker is detached and stopped before the clip is disposed, and an already disposed clip
     * is left alone.
     */
    fun dispose() {
        ticker.event.removeListener(this::tick)
        ticker.stop()
        if (!movieClip.isDisposed) {
            movieClip.dispose()
        }
    }

    fun gotoEndFrame() {
        movieClip.gotoFrame(endFrame - 1)
    }

    fun gotoStartFrame() {
        movieClip.gotoFrame(startFrame - 1)
    }

    private fun notifyFrameListener() {
        frameListener?.onFrame(this)
    }

    private fun tick(e: Event) {
        if (movieClip.parent == null) {
            Logger.warning("MovieClipPlayer.tick(), mc is not added to parent, name=" + movieClip.name + ", uin=" + ticker.id)
        }
        // Player frames are 1-based, the clip's index is 0-based.
        val frame = movieClip.frameIndex + 1
        var notifyFrameTo = false
        var nextFrame = frame

        // On reaching the last frame in the play direction, either wrap around (bounce) or stop the ticker
        if (forward) {
            if (frame == endFrame) {
                if (bounce) {
                    // e.g. start 1 and end 10: at frame 10 the next frame is 2.
                    nextFrame = startFrame + 1
                    notifyFrameTo = true
                } else {
                    ticker.stop()
                    if (stopAtEnd) {
                        // Without stopAtEnd the clip stays on endFrame.
                        nextFrame = startFrame
                    }
                    notifyFrameTo = true
                }
            } else {
                nextFrame = frame + 1
                if (nextFrame == endFrame) {
                    // The listener also fires on the step that lands on endFrame, one tick before
                    // the turnaround.
                    notifyFrameTo = true
                }
            }
        } else {
            if (frame == startFrame) {
                if (bounce) {
                    nextFrame = endFrame - 1
                    notifyFrameTo = true
                } else {
                    ticker.stop()
                    if (stopAtEnd) {
                        nextFrame = endFrame
                    }
                    notifyFrameTo = true
                }
            } else {
                nextFrame = frame - 1
                if (nextFrame == startFrame) {
                    notifyFrameTo = true
                }
            }
        }

        // The equality checks above never match a frame already past endFrame, e.g. endFrame
        // lowered to 5 while at 7 gives 8, clamped here to 5.
        if (nextFrame > endFrame) {
            Logger.warning("frame > myEndFrame, fixed")
            nextFrame = endFrame
        }
        movieClip.gotoFrame(nextFrame - 1)
        if (notifyFrameTo) {
            notifyFrameListener()
        }
    }



    fun interface FrameListener {
        fun onFrame(player: MovieClipPlayer)
    }
}

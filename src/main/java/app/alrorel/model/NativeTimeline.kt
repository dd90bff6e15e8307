/*
 * Implements TimelineInfo over an FbTimeline, wrapping each frame in a new NativeFrame and passing
 * the float values straight through.
 */
package app.alrorel.model

import alroRel.objects.fb.FbTimeline

class NativeTimeline(private val nativeTimeline: FbTimeline): TimelineInfo(nativeTimeline) {

    override fun getFrame(index: Int): FrameInfo? {
        return nativeTimeline.frame(index)?.let { NativeFrame(it) }
    }

    override val frameLength: Int get() {
        return nativeTimeline.frameLength
    }

    override val name: String get() {
        return nativeTimeline.name.orEmpty()
    }

    override val offset: Float get() {
        return nativeTimeline.offset
    }

    /**
     * PX and PY read the native pX and pY floats; the capitalised names come from TimelineInfo.
     */
    override val PX: Float get() {
        return nativeTimeline.pX
    }

    override val PY: Float get() {
        return nativeTimeline.pY
    }

    override val scale: Float get() {
        return nativeTimeline.scale
    }
}

/*
 * Implements AnimationInfo by reading an FbAnimation on every property access. Nothing is cached,
 * so each getFrame or getTimeline call builds a new NativeFrame or NativeTimeline around whatever
 * child the native object returns.
 */
package app.alrorel.model

import alroRel.objects.fb.FbAnimation

class NativeAnimation(private val nativeAnimation: FbAnimation): AnimationInfo(nativeAnimation) {

    override val duration: Float get() {
        return nativeAnimation.duration
    }

    override fun getFrame(index: Int): FrameInfo? {
        // When frame(index) gives null, null is returned instead of a wrapper.
        return nativeAnimation.frame(index)?.let { NativeFrame(it) }
    }

    override val frameLength: Int get() {
        return nativeAnimation.frameLength
    }

    override val loop: Int get() {
        return nativeAnimation.loop
    }

    override val name: String get() {
        // A null native name becomes an empty string, so callers never get null here.
        return nativeAnimation.name.orEmpty()
    }

    override val scale: Int get() {
        return nativeAnimation.scale
    }

    override fun getTimeline(index: Int): TimelineInfo? {
        return nativeAnimation.timeline(index)?.let { NativeTimeline(it) }
    }

    override val timelineLength: Int get() {
        return nativeAnimation.timelineLength
    }
}

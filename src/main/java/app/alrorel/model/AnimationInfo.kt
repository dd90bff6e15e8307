/*
 * Abstract read-only view of one animation, giving frames and timelines by index with their
 * counts, over a native object held by NativeBase.
 */
package app.alrorel.model

import interop.NativeBase

abstract class AnimationInfo(nativeObject: Any): NativeBase(nativeObject) {

    abstract val duration: Float

    abstract fun getFrame(index: Int): FrameInfo?
    abstract val frameLength: Int
    abstract val loop: Int

    abstract val name: String
    abstract val scale: Int
    abstract fun getTimeline(index: Int): TimelineInfo?
    abstract val timelineLength: Int
}

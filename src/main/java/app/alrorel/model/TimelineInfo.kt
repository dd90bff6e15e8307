/*
 * Abstract view of a timeline: indexed frames with their count, a name, an offset, a PX/PY pair
 * and a scale.
 */
package app.alrorel.model

import interop.NativeBase

abstract class TimelineInfo(nativeObject: Any): NativeBase(nativeObject) {

    abstract fun getFrame(index: Int): FrameInfo?
    abstract val frameLength: Int
    abstract val name: String
    abstract val offset: Float
    abstract val PX: Float
    abstract val PY: Float
    abstract val scale: Float
}

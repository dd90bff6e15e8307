/*
 * Abstract view of one frame; its duration is a String here, unlike the Float duration of
 * AnimationInfo, and its offsets are floats.
 */
package app.alrorel.model

import interop.NativeBase

abstract class FrameInfo(nativeObject: Any): NativeBase(nativeObject) {

    abstract val action: String
    abstract val displayIndex: Int
    abstract val duration: String
    abstract val event: String
    abstract val hide: Boolean
    abstract val scXOffset: Float
    abstract val scYOffset: Float
    abstract val transform: TransformInfo?
}

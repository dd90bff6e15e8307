/*
 * Implements FrameInfo over an FbFrame, reading every value live. Text fields become empty strings
 * when null, and the transform is wrapped in a new NativeTransform on each access.
 */
package app.alrorel.model

import alroRel.objects.fb.FbFrame

class NativeFrame(private val nativeFrame: FbFrame): FrameInfo(nativeFrame) {

    override val action: String get() {
        return nativeFrame.action.orEmpty()
    }

    override val displayIndex: Int get() {
        return nativeFrame.displayIndex
    }

    override val duration: String get() {
        // The duration is handed on as text; a null native value becomes an empty string, not
        // zero.
        return nativeFrame.duration.orEmpty()
    }

    override val event: String get() {
        return nativeFrame.event.orEmpty()
    }

    override val hide: Boolean get() {
        return nativeFrame.hide
    }

    override val scXOffset: Float get() {
        return nativeFrame.scXOffset
    }

    override val scYOffset: Float get() {
        return nativeFrame.scYOffset
    }

    override val transform: TransformInfo? get() {
        // Null when the frame carries no transform.
        return nativeFrame.transform?.let { NativeTransform(it) }
    }
}

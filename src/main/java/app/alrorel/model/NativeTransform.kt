/*
 * Implements TransformInfo over an FbTransform, passing each float straight through and turning
 * null pX and pY strings into empty ones.
 */
package app.alrorel.model

import alroRel.objects.fb.FbTransform

class NativeTransform(private val nativeTransform: FbTransform): TransformInfo(nativeTransform) {

    /**
     * Unlike the Float PX of TimelineInfo, PX here is a string.
     */
    override val PX: String get() {
        return nativeTransform.pX.orEmpty()
    }

    override val PY: String get() {
        return nativeTransform.pY.orEmpty()
    }

    override val scX: Float get() {
        return nativeTransform.scX
    }

    override val scY: Float get() {
        return nativeTransform.scY
    }

    override val skX: Float get() {
        return nativeTransform.skX
    }

    override val skY: Float get() {
        return nativeTransform.skY
    }

    override val x: Float get() {
        return nativeTransform.x
    }

    override val y: Float get() {
        return nativeTransform.y
    }
}

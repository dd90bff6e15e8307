/*
 * Abstract view of a transform: PX and PY as strings, then scale, skew and x/y position as floats.
 */
package app.alrorel.model

import interop.NativeBase

abstract class TransformInfo(nativeObject: Any): NativeBase(nativeObject) {

    abstract val PX: String
    abstract val PY: String
    abstract val scX: Float
    abstract val scY: Float
    abstract val skX: Float
    abstract val skY: Float
    abstract val x: Float
    abstract val y: Float
}

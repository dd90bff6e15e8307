/*
 * Abstract view of one bone: two inheritance flags, a length, a name, a parent given as a string,
 * and an optional transform.
 */
package app.alrorel.model

import interop.NativeBase

abstract class BoneInfo(nativeObject: Any): NativeBase(nativeObject) {

    abstract val inheritRotation: Boolean
    abstract val inheritScale: Boolean
    abstract val length: Int
    abstract val name: String
    abstract val parent: String
    abstract val transform: TransformInfo?
}

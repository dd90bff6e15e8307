/*
 * Abstract view of a display entry with a name, a type string and an optional transform.
 */
package app.alrorel.model

import interop.NativeBase

abstract class DisplayInfo(nativeObject: Any): NativeBase(nativeObject) {

    abstract val name: String
    abstract val transform: TransformInfo?
    abstract val type: String
}

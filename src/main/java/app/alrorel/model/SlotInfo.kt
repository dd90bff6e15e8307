/*
 * Abstract view of a slot: an optional display, a name and a parent string.
 */
package app.alrorel.model

import interop.NativeBase

abstract class SlotInfo(nativeObject: Any): NativeBase(nativeObject) {

    abstract val display: DisplayInfo?
    abstract val name: String
    abstract val parent: String
}

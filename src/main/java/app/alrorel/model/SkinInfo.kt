/*
 * Abstract view of a skin: a name and slots given by index with their count.
 */
package app.alrorel.model

import interop.NativeBase

abstract class SkinInfo(nativeObject: Any): NativeBase(nativeObject) {

    abstract val name: String
    abstract fun getSlot(index: Int): SlotInfo?
    abstract val slotLength: Int
}

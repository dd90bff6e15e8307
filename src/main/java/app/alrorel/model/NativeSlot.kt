/*
 * Implements SlotInfo over an FbSlot; the display is wrapped on each access and null strings
 * become empty.
 */
package app.alrorel.model

import alroRel.objects.fb.FbSlot

class NativeSlot(private val nativeSlot: FbSlot): SlotInfo(nativeSlot) {

    override val display: DisplayInfo? get() {
        return nativeSlot.display?.let { NativeDisplay(it) }
    }

    override val name: String get() {
        return nativeSlot.name.orEmpty()
    }

    override val parent: String get() {
        return nativeSlot.parent.orEmpty()
    }
}

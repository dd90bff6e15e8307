/*
 * Implements SkinInfo over an FbSkin, wrapping each returned slot in a new NativeSlot and reading
 * a null name as empty.
 */
package app.alrorel.model

import alroRel.objects.fb.FbSkin

class NativeSkin(private val nativeSkin: FbSkin): SkinInfo(nativeSkin) {

    override fun getSlot(index: Int): SlotInfo? {
        return nativeSkin.slot(index)?.let { NativeSlot(it) }
    }

    override val name: String get() {
        return nativeSkin.name.orEmpty()
    }

    override val slotLength: Int get() {
        return nativeSkin.slotLength
    }
}

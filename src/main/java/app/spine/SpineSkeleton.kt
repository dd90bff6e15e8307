/*
 * Wraps a native skeleton pointer and forwards scale, skin and slot attachment changes to the
 * native bridge.
 */
package app.spine

import core.Logger
import core.NativeBridge

class SpineSkeleton(private val address: Long) {
    private val isNull = address <= 0
    init {
        if(address == 0L){
            Logger.warn("SpineSkeleton ptr = null")
        }
    }

    fun setScaleX(scale: Float) = NativeBridge.get().spineSkeletonSetScaleX(address, scale)

    fun setSkin(skinName: String) = NativeBridge.get().spineSkeletonSetSkin(address, skinName)

    /**
     * A null skin name from native becomes an empty string, so callers always get a non-null
     * value.
     */
    fun getSkin() = NativeBridge.get().spineSkeletonGetSkin(address) ?: ""

    fun setAttachment(slotName: String, attachmentName: String) = NativeBridge.get().spineSkeletonSetAttachment(address, slotName, attachmentName)

}

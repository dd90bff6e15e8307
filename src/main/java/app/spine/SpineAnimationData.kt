/*
 * Wraps a native Spine animation-data pointer and forwards the default and per-pair mix durations
 * to the native bridge, logging a warning when the pointer is zero.
 */
package app.spine

import core.Logger
import core.NativeBridge

class SpineAnimationData(private val address: Long) {
    private val isNull = address <= 0
    init {
        if(address == 0L){
            Logger.warn("SpineAnimationData ptr = null")
        }
    }
    fun setDefaultMix(mix: Float) = NativeBridge.get().spineAnimDataSetDefaultMix(address, mix)

    fun setMix(fromName: String, toName: String, mix: Float) = NativeBridge.get().spineAnimDataSetMix(address, fromName, toName, mix)
}

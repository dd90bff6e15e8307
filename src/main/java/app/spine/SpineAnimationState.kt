/*
 * Wraps a native Spine animation-state pointer. Every call passes that address and its arguments
 * to the native bridge, and the four calls that start or queue an animation wrap the returned
 * native handle in a TrackEntry.
 */
package app.spine

import rs.lib.mp.spine.SpineAnimationStateListener

import core.Logger
import core.NativeBridge

class SpineAnimationState(private val address: Long) {
    private val isNull = address <= 0
    companion object {}

    init {
        if(address == 0L){
            Logger.warn("SpineAnimationState ptr = null")
        }
    }

    /**
     * Queues the animation behind whatever the track already holds, starting after delay seconds;
     * the set calls below replace the track's current entry instead.
     */
    fun addAnimation(trackIndex: Int, animationName: String, loop: Boolean, delay: Float) = TrackEntry(NativeBridge.get().spineAnimStateAddAnimation(address, trackIndex, animationName, loop, delay))

    fun addEmptyAnimation(trackIndex: Int, mixDuration: Float, delay: Float) = TrackEntry(NativeBridge.get().spineAnimStateAddEmptyAnimation(address, trackIndex, mixDuration, delay))

    fun setAnimation(trackIndex: Int, animationName: String, loop: Boolean) = TrackEntry(NativeBridge.get().spineAnimStateSetAnimation(address, trackIndex, animationName, loop))

    fun setEmptyAnimation(trackIndex: Int, mixDuration: Float) = TrackEntry(NativeBridge.get().spineAnimStateSetEmptyAnimation(address, trackIndex, mixDuration))

    fun clearTrack(trackIndex: Int) = NativeBridge.get().spineAnimStateClearTrack(address, trackIndex)

    fun setListener(listener: SpineAnimationStateListener) = NativeBridge.get().spineAnimStateSetListener(address, listener)
}

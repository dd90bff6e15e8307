/*
 * Wraps one native track entry by its address: each method hands that address to the native
 * bridge, which sets or reads the entry's time scale, mix duration, direction, completion and
 * times.
 */
package app.spine

import core.NativeBridge

/** A native animation track entry: one animation playing, or queued, on a track. */
class TrackEntry(private val address: Long) {
    fun setTimeScale(timeScale: Float) = NativeBridge.get().spineTrackSetTimeScale(address, timeScale)

    fun setMixDuration(mixDuration: Float) = NativeBridge.get().spineTrackSetMixDuration(address, mixDuration)

    fun setReverse(reverse: Boolean) = NativeBridge.get().spineTrackSetReverse(address, reverse)

    fun isComplete() = NativeBridge.get().spineTrackIsComplete(address)

    fun getAnimationTime() = NativeBridge.get().spineTrackGetAnimationTime(address)

    fun getTrackTime() = NativeBridge.get().spineTrackGetTrackTime(address)
}

package wakelock

import android.content.Context
import android.os.PowerManager
import core.YoApp

/** Keeps the screen on and bright while a triggered alarm is shown, from acquire() until release(). */
object AlarmWakeLock {
    private var lock: PowerManager.WakeLock? = null

    fun isHeld(): Boolean = lock?.isHeld == true

    @Suppress("DEPRECATION")
    fun acquire() {
        // A second acquire() while the lock is held does nothing, so there is one lock at a time.
        if (isHeld()) return
        val manager = YoApp.getContext().getSystemService(Context.POWER_SERVICE) as PowerManager
        val wakeLock = manager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP, "app:alarm")
        // Not reference counted: one release() frees the lock however it was acquired.
        wakeLock.setReferenceCounted(false)
        wakeLock.acquire()
        lock = wakeLock
    }

    fun release() {
        lock?.let { if (it.isHeld) it.release() }
        // Cleared even when the lock is no longer held, so the next acquire() makes a new one.
        lock = null
    }
}

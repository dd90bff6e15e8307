/*
 * Tracks whether the app is in the background by counting activities between onActivityStarted and
 * onActivityStopped. A count of zero means background. Registration happens in init, so activities
 * started before construction are not counted.
 */
package app.services

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** Tells whether the app is in the background: none of its activities is started. */
class ApplicationBackgroundMonitor(application: Application) : Application.ActivityLifecycleCallbacks {
    /**
     * Incremented on each start and decremented on each stop, so overlapping activities balance
     * out.
     */
    private var startedCount = 0

    val isBackground: Boolean
        get() = startedCount == 0

    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    fun isInBackground(): Boolean = isBackground

    override fun onActivityStarted(activity: Activity) {
        startedCount++
    }

    override fun onActivityStopped(activity: Activity) {
        startedCount--
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}

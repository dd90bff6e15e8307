package lockscreen

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import android.view.WindowManager

/** Shows an activity over the lock screen, turns the screen on for it and dismisses the keyguard. */
object LockScreen {
    fun enableShowWhenLocked(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) activity.setShowWhenLocked(true)
        else activity.window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
    }

    fun disableShowWhenLocked(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) activity.setShowWhenLocked(false)
        else activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
    }

    fun enableTurnScreenOn(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) activity.setTurnScreenOn(true)
        else activity.window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
    }

    fun disableTurnScreenOn(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) activity.setTurnScreenOn(false)
        else activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
    }

    fun enableKeyguardDismiss(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (activity.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).requestDismissKeyguard(activity, object : KeyguardManager.KeyguardDismissCallback() {})
        } else {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        }
    }

    /** From API 26 a dismiss request ends with the keyguard's answer, so only the older flag is left to clear. */
    fun disableKeyguardDismiss(activity: Activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) activity.window.clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
    }
}

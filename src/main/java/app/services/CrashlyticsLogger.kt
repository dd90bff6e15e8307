/*
 * Passes custom keys, breadcrumb messages, caught exceptions and report flushes straight to the
 * FirebaseCrashlytics singleton. It fetches the instance on every call instead of holding it. Each
 * typed setter uses the matching setCustomKey overload, so the value keeps its type in the crash
 * report.
 */
package app.services

import com.google.firebase.crashlytics.FirebaseCrashlytics
import platform.CrashlyticsSink

class CrashlyticsLogger : CrashlyticsSink {
    override fun setCustomString(key: String, value: String?) {
        // A null value is stored as the literal text "null", so the key is still set.
        FirebaseCrashlytics.getInstance().setCustomKey(key, value ?: "null")
    }

    override fun setCustomBoolean(key: String, value: Boolean) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value)
    }

    override fun setCustomInt(key: String, value: Int) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value)
    }

    override fun setCustomLong(key: String, value: Long) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value)
    }

    override fun setCustomFloat(key: String, value: Float) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value)
    }

    override fun log(message: String) {
        FirebaseCrashlytics.getInstance().log(message)
    }

    override fun recordException(throwable: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable)
    }

    override fun sendUnsentReports() {
        FirebaseCrashlytics.getInstance().sendUnsentReports()
    }
}

/*
 * Routes the app's log calls to android.util.Log and, when Firebase has an app, to Crashlytics.
 * The many aliases all end in one of three methods. write logs at the given priority and sends
 * INFO and above as breadcrumbs. logException records non-fatal errors. put sets custom keys by
 * their type. The Crashlytics sink is checked on every call but created only once, after Firebase
 * is initialised.
 */
package core

import android.util.Log
import app.services.CrashlyticsLogger
import com.google.firebase.FirebaseApp
import platform.CrashlyticsSink
import v5.BuildFlags

/**
 * The app's log. Messages go to android.util.Log; errors, context keys and breadcrumbs also go to
 * Crashlytics once Firebase is set up (it is not when the app has no Firebase options).
 */
object Logger {
    private const val TAG = "Logger"

    /** Debug builds throw where release builds report. */
    @JvmField
    val debug: Boolean = BuildFlags.debug

    val instance: Logger
        get() = this

    private var sink: CrashlyticsSink? = null

    /**
     * Null when there is no context or no FirebaseApp exists yet, so calls made before
     * YoApp.onCreate initialises Firebase reach only Logcat. The CrashlyticsLogger is created on
     * the first call that passes both checks and is reused after that.
     */
    private val crashlytics: CrashlyticsSink?
        get() {
            val context = YoApp.getContext() ?: return null
            if (FirebaseApp.getApps(context).isEmpty()) return null
            return sink ?: CrashlyticsLogger().also { sink = it }
        }

    private fun write(priority: Int, tag: String?, message: String?) {
        val text = message ?: "null"
        Log.println(priority, tag ?: TAG, text)
        // DEBUG lines stay in Logcat only. INFO, WARN and ERROR are also sent as a "tag: text"
        // breadcrumb, so info("Ads", "shown") sends "Ads: shown".
        if (priority >= Log.INFO) crashlytics?.log((tag ?: TAG) + ": " + text)
    }

    fun debug(message: String?) = write(Log.DEBUG, null, message)

    fun debug(tag: String?, message: String?) = write(Log.DEBUG, tag, message)

    fun debug(tag: String?, format: String, vararg args: Any?) = write(Log.DEBUG, tag, String.format(format, *args))

    fun d(tag: String?, message: String?) = write(Log.DEBUG, tag, message)

    fun info(message: String?) = write(Log.INFO, null, message)

    @JvmStatic
    fun info(tag: String?, message: String?) = write(Log.INFO, tag, message)

    @JvmStatic
    fun infoFormat(tag: String?, format: String, vararg args: Any?) = write(Log.INFO, tag, String.format(format, *args))

    fun i(message: String?) = write(Log.INFO, null, message)

    fun i(tag: String?, message: String?) = write(Log.INFO, tag, message)

    fun log(message: String?) = write(Log.INFO, null, message)

    fun log(tag: String?, message: String?) = write(Log.INFO, tag, message)

    fun logWithTag(tag: String?, message: String?) = write(Log.INFO, tag, message)

    fun print(message: String?) = write(Log.INFO, null, message)

    fun printTagged(tag: String?, message: String?) = write(Log.INFO, tag, message)

    fun printFormat(tag: String?, format: String, vararg args: Any?) = write(Log.INFO, tag, String.format(format, *args))

    fun warn(message: String?) = write(Log.WARN, null, message)

    fun warning(message: String?) = write(Log.WARN, null, message)

    fun w(tag: String?, message: String?) = write(Log.WARN, tag, message)

    fun error(message: String?) = write(Log.ERROR, null, message)

    fun error(tag: String?, message: String?) = write(Log.ERROR, tag, message)

    fun error(t: Throwable) = logException(t)

    /** Logs [t] and records it as a non-fatal error in the crash reports. */
    fun logException(t: Throwable) {
        Log.e(TAG, "exception", t)
        crashlytics?.recordException(t)
    }

    fun exception(t: Throwable) = logException(t)

    fun logError(t: Throwable) = logException(t)

    fun report(t: Throwable) = logException(t)

    fun reportError(t: Throwable) = logException(t)

    /**
     * Wraps message and trace in an IllegalStateException, so the recorded stack starts at this
     * call and trace appears as its cause.
     */
    @JvmStatic
    fun report(message: String?, trace: Throwable?) = logException(IllegalStateException(message, trace))

    /** Sets a key shown with the next crash report. */
    fun put(key: String, value: Any?) {
        // Logged at DEBUG straight to Logcat, bypassing write, so keys never become breadcrumbs.
        Log.d(TAG, "$key=$value")
        val sink = crashlytics ?: return
        // Boolean, Int, Long and Float keep their type. Anything else, such as a Double, is sent
        // as its toString, and null is sent as a null string.
        when (value) {
            is Boolean -> sink.setCustomBoolean(key, value)
            is Int -> sink.setCustomInt(key, value)
            is Long -> sink.setCustomLong(key, value)
            is Float -> sink.setCustomFloat(key, value)
            else -> sink.setCustomString(key, value?.toString())
        }
    }

    fun setParam(key: String, value: Any?) = put(key, value)

    fun putString(key: String, value: String?) = put(key, value)

    fun putInt(key: String, value: Int) = put(key, value)

    fun setValue(key: String, value: Any?) = put(key, value)

    fun setCustomKey(key: String, value: Any?) = put(key, value)

    fun setExtra(key: String, value: Any?) = put(key, value)

    fun addContext(key: String, value: Any?) = put(key, value)

    /** Sends the crash reports recorded so far. */
    fun flush() {
        // Does nothing before Firebase is up; otherwise it asks Crashlytics to upload the reports
        // it holds.
        crashlytics?.sendUnsentReports()
    }

    fun stackTrace(t: Throwable): String = Log.getStackTraceString(t)

    /** The stack of [t]; with [withCauses] also the stacks of its causes. */
    fun stackTrace(t: Throwable, withCauses: Boolean): String {
        // With withCauses, Log.getStackTraceString includes the cause chain. Otherwise only t's
        // own frames follow its toString, one "\n\tat " line each.
        if (withCauses) return stackTrace(t)
        return t.toString() + t.stackTrace.joinToString("") { "\n\tat $it" }
    }
}

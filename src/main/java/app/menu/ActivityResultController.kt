package app.menu

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.util.SparseArray
import android.widget.Toast
import androidx.fragment.app.Fragment
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.EventDispatcher
import core.Logger

/**
 * Use this controller for activity intents if StartActivityForResult is impractical or too complex.
 * Controller may hold one registered listener and one activator if it needs to be only one at a time.
 * It helps to create more compact code for such cases.
 */
class ActivityResultController() {
    /**
     * Default request code. startForResultFromActivity and startForResultDefault use it, and
     * onActivityResult sends only this code to resultEvent.
     */
    private var myRequestCode = 50

    /**
     * This event is dispatched if there was no listeners registered to handle the code.
     */
    @JvmField
    var resultEvent: EventDispatcher<ActivityResult> = EventDispatcher<ActivityResult>()
    /**
     * Listeners are keyed by request code. Registering a code again replaces its listener. A
     * listener is not removed after it fires; only reset clears it.
     */
    private val listeners = SparseArray<EventListener<ActivityResult>>()

    /**
     * @param myRequestCode an optional Request code assigned to a this controller listeners - if activity uses more than one
     */
    constructor(myRequestCode: Int) : this() {
        this.myRequestCode = myRequestCode
    }

    /**
     * resultEvent is cleared right after firing, so its subscribers get one result and must
     * subscribe again before the next start.
     */
    private fun dispatchResult(requestCode: Int, resultCode: Int, data: Intent?, args: Array<Any>) {
        val result = createResult(requestCode, resultCode, data, args)
        resultEvent.fire(result)
        resultEvent.clear()
    }

    fun reset() {
        resultEvent.clear()
        listeners.clear()
    }

    /**
     * Returns true when the result was handled. A listener registered for the code takes priority,
     * and resultEvent does not fire in that case. Null args become an empty array.
     */
    fun onActivityResult(code: Int, resultCode: Int, data: Intent?, args: Array<Any>? = null): Boolean {
        Logger.debug(TAG, "onActivityResult: code=%d, result=%d, data=%s", code, resultCode, data)
        val arguments = args ?: emptyArray()
        val listener = listeners[code]
        if (listener != null) {
            listener.onEvent(createResult(code, resultCode, data, arguments))
            return true
        }

        // Other codes return false, so the caller can pass them on to other handlers.
        if (code != myRequestCode) return false

        dispatchResult(code, resultCode, data, arguments)
        return true
    }

    /**
     * succeeded is true only when resultCode equals Activity.RESULT_OK. RESULT_CANCELED and any
     * other code give false.
     */
    class ActivityResult {
        @JvmField
        var succeeded = false
        @JvmField
        var data: Intent? = null
        @JvmField
        var requestCode = 0
        @JvmField
        var resultCode = 0
        @JvmField
        var arguments: Array<Any> = emptyArray()
    }

    /**
     * Start activity for result without using a local controller's request code.
     * A request code has to be registered with [registerListener]
     * @param fragment the script needs to run a startActivityForResult from a Fragment
     */
    fun startForResultFromFragment(code: Int, fragment: Fragment, intent: Intent) {
        Logger.debug(TAG, "start: code=%d, %s", code, intent)
        try {
            fragment.startActivityForResult(intent, code)
        } catch (e: ActivityNotFoundException) {
            Logger.error(e)
            var s = "No activity or application found to handle"
            s += if (intent.action != null) ": " + intent.action else " the intent"
            Toast.makeText(fragment.activity, s, Toast.LENGTH_SHORT).show()
        }
    }

    fun startForResultFromActivity(activity: Activity, intent: Intent) {
        Logger.debug(TAG, "start: code=%d, %s", myRequestCode, intent)
        try {
            activity.startActivityForResult(intent, myRequestCode)
        } catch (e: ActivityNotFoundException) {
            Logger.error(e)
            var s = "No activity or application found to handle"
            s += if (intent.action != null) ": " + intent.action else " the intent"
            Toast.makeText(activity, s, Toast.LENGTH_SHORT).show()
        }
    }

    fun registerListener(requestCode: Int, listener: EventListener<ActivityResult>) {
        listeners.put(requestCode, listener)
    }

    /**
     * Uses the controller's own code, so the result reaches resultEvent unless a listener is
     * registered for that code.
     */
    fun startForResultDefault(fragment: Fragment, intent: Intent) {
        startForResultFromFragment(myRequestCode, fragment, intent)
    }

    companion object {
        private const val TAG = "ActivityResultController"

        private fun createResult(requestCode: Int, resultCode: Int, data: Intent?, args: Array<Any>): ActivityResult {
            val result = ActivityResult()
            result.requestCode = requestCode
            result.data = data
            result.succeeded = Activity.RESULT_OK == resultCode
            result.arguments = args
            result.resultCode = resultCode
            return result
        }
    }
}

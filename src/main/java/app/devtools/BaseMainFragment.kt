/*
 * Abstract base for fragments hosted by MainActivity. It holds enabled and busy flags that only
 * subclasses can change, through the protected setters, while any caller can read them. It also
 * declares the menu flag, reload, new-intent and visibility hooks that every subclass must supply,
 * plus back-key, resume and focus hooks that do nothing by default.
 */
package app.devtools

import android.content.Intent

import androidx.fragment.app.Fragment

import yo.activity.MainActivity

abstract class BaseMainFragment: Fragment() {

    private var enabled = true

    /**
     * Starts false and changes only through setBusy.
     */
    private var busy = false

    val isBusy: Boolean
        get() = busy

    /**
     * Backing MainActivity instance for convenience property.
     */
    open val mainActivity: MainActivity
        get() = requireActivity() as MainActivity

    val isEnabled: Boolean
        get() = enabled

    abstract val isMenuAvailable: Boolean

    abstract fun onNewIntent(intent: Intent)

    /** The activity's back key: true when the fragment handled it. */
    open fun onBackPressed(): Boolean = false

    open fun onPostResume() {
    }

    open fun onWindowFocusChanged(hasFocus: Boolean) {
    }


    protected fun setBusy(value: Boolean) {
        busy = value
    }

    protected fun setEnabled(value: Boolean) {
        enabled = value
    }

    abstract fun reload()

    abstract fun onVisibilityChanged(isVisible: Boolean)

}

package wizards

import android.app.AlertDialog
import app.devtools.MainFragment
import locale.LocaleManager
import rs.lib.mp.event.Signal

/** What a wizard does. */
enum class WizardType {
    /** Moves the landscapes the user made out of the shared storage, into the app's own. */
    MIGRATION
}

/**
 * A wizard over the main screen ([host]: the view it is shown in): it asks the user, and tells finishedEvent the
 * answer. The work stays pending while the user has not agreed.
 */
class Wizard(private val fragment: MainFragment, private val host: Any?) {
    val finishedEvent = Signal<Result>()
    var isPending = true
        private set
    private var dialog: AlertDialog? = null

    fun start(type: WizardType) {
        dialog = AlertDialog.Builder(fragment.requireContext())
            .setMessage(LocaleManager.translate("Move your landscapes to the app's storage?"))
            .setPositiveButton(LocaleManager.translate("OK")) { _, _ -> finish(Result.OK) }
            .setNegativeButton(LocaleManager.translate("Later")) { _, _ -> finish(Result.CANCEL) }
            .setOnCancelListener { finish(Result.CANCEL) }
            .show()
    }

    private fun finish(result: Result) {
        // The dialog is dropped before the dispatch, so a listener that calls dispose() doesn't
        // dismiss it again.
        dialog = null
        // Only OK clears pending. "Later" or a cancel leaves the work pending for another run.
        isPending = result != Result.OK
        finishedEvent.dispatch(result)
    }

    fun dispose() {
        // dismiss() doesn't fire the cancel listener, so dispose() never reports a result.
        dialog?.dismiss()
        dialog = null
        finishedEvent.clear()
    }

    enum class Result { OK, CANCEL }

    /** The end of a wizard, with the user's answer. */
    class FinishEvent(private val result: Result) {
        fun getResult(): Result = result
    }
}

package app.consent

import android.app.AlertDialog
import app.devtools.MainFragment
import consent.GdprController
import locale.LocaleManager
import rs.lib.mp.task.Task2

/** The ad consent flow of an Android ad network: its consent form is shown over the main screen. */
interface AndroidGdprController : GdprController {
    fun showConsentForm(fragment: MainFragment)
}

/**
 * Stand-in for the ad network's consent (no network is joined, see YoAdvertising): no consent is asked for, as no ad
 * is served; its form, opened from Advanced settings' "Advertising", says so.
 */
object AdConsentForm : AndroidGdprController {
    override fun prepare() {
    }

    override fun createConsentTask(): Task2 = object : Task2() {
        override fun doStart() = done()
    }

    override fun isConsentRequired(): Boolean = false

    override fun showConsentForm(fragment: MainFragment) {
        AlertDialog.Builder(fragment.requireContext()).setTitle(LocaleManager.get("Advertising"))
            .setMessage(LocaleManager.get("No ads are shown, so no data is shared with ad networks.")).setPositiveButton(android.R.string.ok, null).show()
    }
}

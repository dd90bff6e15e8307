package app.consent

import app.devtools.MainFragment
import consent.GdprController

/** The ad consent flow of an Android ad network: its consent form is shown over the main screen. */
interface AndroidGdprController : GdprController {
    fun showConsentForm(fragment: MainFragment)
}

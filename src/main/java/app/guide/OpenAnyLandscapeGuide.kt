/*
 * Offers opening any landscape for free as a new-feature dialog. Accepting opens the main
 * fragment's landscape organizer, and dismissing finishes the guide only once it is ready.
 * Choosing later records the offer as seen and logs it, but only if the dialog was actually shown.
 */
package app.guide

import core.Analytics
import app.devtools.MainFragment
import locale.LocaleManager
import app.main.MainScreenBase
import yo.app.R
import yo.lib.mp.model.options.GeneralOptions

class OpenAnyLandscapeGuide(guideController: GuideController) :
    NewFeatureGuide(guideController) {
    init {
        dialog.setTitle(LocaleManager.translate("Open any landscape for free"))
        dialog.setText(null)
        dialog.setActionLabel(LocaleManager.translate("Select a landscape"))
        dialog.setImage(R.drawable.open_any_landscape)
    }

    override fun onNewFeatureAccepted() {
        ((guideController.getWindow() as MainScreenBase).fragment as MainFragment).getLandscapeOrganizer().open()
    }

    override fun onNewFeatureDismissed() {
        if (!this.ready) {
            return
        }
        finish()
    }

    override fun onNewFeatureLater() {
        if (this.dialog.wasShown()) {
            GeneralOptions.wasOpenAnyLandscapeSeen = true
            Analytics.logEvent("open_any_landscape_offered", null)
        }
    }
}

/*
 * Announces moving water on photo landscapes through the shared new-feature dialog set up in init.
 * Accepting opens a fixed landscape on the screen's thread. Dismissing finishes the guide if it is
 * still active. Choosing "later" marks the feature seen only on the dialog's first show.
 */
package app.guide

import core.Analytics
import locale.LocaleManager
import yo.app.R
import yo.lib.mp.model.options.GeneralOptions

/**
 * Announces that water on photo landscapes is moving now.
 */
class WaterOnPhotoGuide(controller: GuideController) : NewFeatureGuide(controller) {
    init {
        dialog.setTitle(LocaleManager.localize("Water on photos is moving now!"))
        dialog.setDescription(LocaleManager.localize("The waves reflect the actual wind speed"))
        dialog.setButtonText(LocaleManager.localize("Try"))
        dialog.setImageResource(R.drawable.venice_water)
    }

    override fun onNewFeatureDismissed() {
        if (!isActive) return

        finish()
    }

    override fun onNewFeatureLater() {
        // Only the first show records the seen mark and the analytics event.
        if (!dialog.isFirstShow()) return

        GeneralOptions.markFeatureSeen("waterOnPhoto")
        Analytics.logEvent("water_on_photo_seen", null)
    }

    override fun onNewFeatureAccepted() {
        // The landscape is opened in a posted task, not inside the dialog callback itself.
        controller.getScreen().getThreadController().post {
            val url = "http://landscape.example/l/2544"
            controller.getScreen().openLandscape(url, false)
        }
    }
}

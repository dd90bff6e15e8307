/*
 * Announces that the weather map is free with no limits, using the shared new-feature dialog set
 * up in init. Accepting starts a modal RadarScreenGuide through the window's guide controller.
 * Dismissing finishes this guide if it is still active. Choosing "later" marks the feature seen
 * and logs an analytics event, but only on the dialog's first show.
 */
package app.guide

import core.Analytics
import guidecore.RadarScreenGuide
import locale.LocaleManager
import yo.app.R
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.GeneralOptions

/**
 * Guide that explains radar map is now free and has no limits.
 * Uses [RadarScreenGuide] to help user browse radar.
 */
class RadarPreviewGuide(controller: GuideController) : NewFeatureGuide(controller) {
    init {
        dialog.setTitle(LocaleManager.localize("Weather map is free now"))
        dialog.setDescription(LocaleManager.localize("See where rain and clouds are moving.") + " " + LocaleManager.localize("No limits!"))
        dialog.setButtonText(LocaleManager.localize("Next"))
        dialog.setImageResource(R.drawable.radar_preview)
        // The remote image is given along with the local drawable set above.
        dialog.setImageUrl("http://" + YoModel.rootDomain + "/img/forever/radar_preview", "ru")
    }

    override fun onNewFeatureAccepted() {
        val radarScreenGuide = RadarScreenGuide(getWindow().getGuideController())
        radarScreenGuide.isModal = true
        // This guide is not finished here, so it stays as it is while the radar guide runs.
        getWindow().getGuideController().startGuide(radarScreenGuide)
    }

    override fun onNewFeatureDismissed() {
        if (!isActive) return

        finish()
    }

    override fun onNewFeatureLater() {
        // Repeated "later" choices after the first show record nothing, so the seen mark and the
        // event are written at most once per first show.
        if (!dialog.isFirstShow()) return

        GeneralOptions.markFeatureSeen("unlimitedRadar")
        Analytics.logEvent("unlimited_radar_seen", null)
    }
}

/*
 * Fills the inherited new-feature dialog with one landscape's image, translated name and texts.
 * Accepting the offer opens that landscape on the main screen. Putting it off marks the offer as
 * seen and logs it, but only if the dialog was actually seen.
 */
package app.guide

import app.main.MainScreenBase
import core.Analytics
import locale.LocaleManager
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.options.GeneralOptions

/**
 * Offers a new landscape to the user.
 */
class NewLandscapeOfferGuide(host: GuideController, private val landscapeId: String, imageId: Int) :
        NewFeatureGuide(host) {
    /**
     * Defaults to the landscape id. setFeatureId can replace the key under which the offer is
     * marked seen and logged.
     */
    private var featureId = landscapeId

    init {
        dialog.setImageId(imageId)
        // The cast throws when no landscape info exists for the id, and a null manifest name
        // throws on the next line.
        val info = LandscapeInfoCollection.getOrNull(landscapeId) as LandscapeInfo
        val name = info.manifest.name ?: throw IllegalStateException("Required value was null.")
        dialog.setTitleText(LocaleManager.translate(name))
        dialog.setMessageText(LocaleManager.translate("New landscape"))
        dialog.setButtonText(LocaleManager.translate("Open"))
    }

    override fun onNewFeatureAccepted() {
        (host.win as MainScreenBase).selectLandscape(landscapeId, false)
    }

    override fun onNewFeatureDismissed() {
        if (isAutoFinish) {
            finish()
        }
    }

    override fun onNewFeatureLater() {
        if (dialog.isSeen) {
            GeneralOptions.markFeatureSeen(featureId)
            val details = HashMap<String, String>()
            details["featureId"] = featureId
            Analytics.logEvent("new_landscape_offered", details)
        }
    }

    fun setFeatureId(featureId: String) {
        this.featureId = featureId
    }
}

/*
 * Offers an in-app update once per release version. needsUpdate compares the release version code
 * from remote config with the last version code that was offered. launch asks the main fragment's
 * update manager to check for an update. Its callback records the offered version and then
 * finishes the guide unless it was cancelled.
 */
package app.guide

import core.Logger
import app.tutorial.Guide
import rs.lib.mp.RsError
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.GeneralOptions

class FlexibleAppUpdateGuide(host: GuideController) : Guide(host) {

    override fun launch() {
        val mainFragment = controller.getMainFragment()
        // checkNotNull throws IllegalStateException if the fragment has no update manager.
        val updateManager = checkNotNull(mainFragment.getUpdateManager())
        updateManager.checkUpdate(0) { error: RsError ->
            onUpdateChecked(this, error)
        }
    }

    companion object {
        fun needsUpdate(): Boolean {
            val remoteConfig = YoModel.remoteConfig
            Logger.log("FlexibleAppUpdateGuide.need(), remoteConfig.isNewReleaseAvailable()=" + remoteConfig.isNewReleaseAvailable() + ", release_version_code=" + remoteConfig.getReleaseVersionCode())
            if (!remoteConfig.isNewReleaseAvailable()) {
                return false
            }
            val releaseVersionCode = remoteConfig.getReleaseVersionCode()
            val lastOfferVersionCode = GeneralOptions.getAppUpdate().lastOfferVersionCode
            Logger.log("FlexibleAppUpdateGuide.need(), lastOfferVersionCode=$lastOfferVersionCode")
            // For example, release 120 with last offer 118 returns true. Once 120 is stored, it
            // returns false until the release code changes.
            return lastOfferVersionCode != releaseVersionCode
        }

        private fun onUpdateChecked(guide: FlexibleAppUpdateGuide, myError: RsError) {
            Logger.log("FlexibleAppUpdateGuide.UpdateSessionCallback(), error=" + myError + ", myIsCancelled=" + guide.isCancelled)
            val remoteConfig = YoModel.remoteConfig
            // Recorded whatever the error, so a release that was offered and then failed is not
            // offered again.
            GeneralOptions.getAppUpdate()
                .setLastOfferVersionCode(remoteConfig.getReleaseVersionCode())
            if (guide.isCancelled) return
            guide.finish()
        }
    }
}

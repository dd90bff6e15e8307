package yo.lib.mp.model

import android.app.Activity
import consent.GdprController
import yo.lib.mp.ad.NativeSplashAdOwner

/** Stand-in for the ad networks (not joined here): no ad is ever filled. */
class YoAdvertising {
    val nativeSplashOwner = NativeSplashAdOwner()

    /** The ad consent flow; its stand-in, as no network is joined. */
    val gdprController: GdprController? = app.consent.AdConsentForm

    /**
     * Created with the object and never replaced.
     */
    private val service = Service()

    /**
     * Never returns null here, although the type allows it.
     */
    fun getService(): Service? = service

    /** Whether the user has the app unlocked: the billing model's subscription or unlock for people. */
    fun getUnlockState(): IBillingModel = YoModel.billingModel

    /** The ad network's service; it is handed the activity ads would show in, and shows none. */
    class Service {
        fun attach(activity: Activity) {
        }
    }
}

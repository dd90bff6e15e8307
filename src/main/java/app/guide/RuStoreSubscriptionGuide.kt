/*
 * Shows a modal offer dialog with fixed Russian-language text that opens a store subscription
 * screen. launch builds the offer and keeps it so dispose can hide it. The nested offer class
 * supplies the dialog content. Its action click starts the subscription intent, and its first show
 * logs an event and sets the offered flag.
 */
package app.guide

import core.Analytics
import android.content.Context
import android.text.SpannableStringBuilder
import app.tutorial.Guide
import app.devtools.MainFragment
import dialogs.GuideDialog as Offer
import rustore.RuStoreIntents
import yo.app.R
import yo.lib.mp.model.options.GeneralOptions

class RuStoreSubscriptionGuide(controller: GuideController) : Guide(controller) {
    private var offer: Offer? = null

    init {
        // Set in init, so the guide is modal before launch runs.
        isModal = true
    }

    override fun launch() {
        val mainFragment = controller.getMainFragment()
        val context = mainFragment.requireContext()
        val offer = RuStoreSubscriptionOffer(context, mainFragment)
        offer.show()
        this.offer = offer
    }

    override fun dispose() {
        // Nothing is hidden if launch never ran, because offer is null then.
        offer?.hide()
    }

    class RuStoreSubscriptionOffer(context: Context, private val mainFragment: MainFragment) : Offer(context) {
        init {
            setTitle("Подписка на YoWindow в RuStore заработала")
            val builder = SpannableStringBuilder()
            builder.append("Без рекламы. Без ограничений.")
            setDescription(builder)
            setButtonText("Подписаться")
            setImageResource(R.drawable.all_landscapes_available)
        }

        override fun onActionClick() {
            val context = mainFragment.requireContext()
            // The intent is built and started through the fragment, so the fragment must still be
            // attached here, or requireContext throws.
            val intent = RuStoreIntents.subscriptionIntent(context, 0)
            mainFragment.startActivity(intent)
        }

        override fun onShown() {
            super.onShown()
            // Later shows skip both the event and the flag.
            if (!isFirstShow()) return
            Analytics.logEvent("ru_subscription_offer_seen", null)
            GeneralOptions.setRuSubscriptionOffered(true)
        }
    }

}

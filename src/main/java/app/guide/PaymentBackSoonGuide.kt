/*
 * Shows a countdown dialog to free users whose temporary unlock is ending, at most once per
 * cooldown period. shouldShowRuGuide decides from the free state, the stored timestamp, the unlock
 * state and two remote config switches. doStart then updates the countdown and timestamp stored in
 * GeneralOptions and builds the dialog. When the countdown reaches zero, the unlock is switched
 * off and the dialog changes to its final wording.
 */
package app.guide

import android.content.DialogInterface
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import androidx.appcompat.app.AlertDialog
import time.TimeUtil as AppClock
import core.DebugFlags as DebugConfig
import core.Logger
import locale.LocaleManager
import app.services.Host
import billing.PurchaseLauncher as SubscriptionLauncher
import time.TimeUtil
import app.tutorial.Guide as SimpleGuide
import yo.app.R
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.GeneralOptions

class PaymentBackSoonGuide(guideController: GuideController) : SimpleGuide(guideController) {
    private var shownAt: Long = 0

    companion object {
        /**
         * This is the minimum gap between two showings. It is 10 seconds when debug flags are
         * enabled, otherwise 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
         */
        private val cooldownMs: Long = if (DebugConfig.isEnabled) 10000L else 24L * 60 * 60 * 1000

        fun shouldShowRuGuide(): Boolean {
            val isFree = YoModel.isFree
            if (!isFree) {
                return false
            }
            val now: Long = TimeUtil.getCurrentTime()
            val guideTimestamp = GeneralOptions.paymentIsBackSoonRuGuide.timestamp
            val cooldown: Long = cooldownMs
            // An unset timestamp means the guide never ran, so the check passes. Otherwise, for
            // example, a showing 3 hours ago is still inside the one-day cooldown and blocks it.
            if (!TimeUtil.isUnset(guideTimestamp) && now - guideTimestamp < cooldown) {
                return false
            }
            val adsController = Host.getInstance().getAdsController()
            val unlock = adsController.getUnlockState()
            // The guide needs the people unlock without an unlimited subscription, with
            // payment_is_back_ru on and can_unlock_for_ru off in remote config.
            return unlock.isUnlockedForPeople && !unlock.isUnlimitedSubscribed
                    && YoModel.remoteConfig.getBoolean("payment_is_back_ru")
                    && !YoModel.remoteConfig.getBoolean("can_unlock_for_ru")
        }

        private fun isCountdownOver(): Boolean {
            var options = GeneralOptions
            // The final state needs both a countdown at or below zero and a timestamp that is
            // already set, so a zero countdown before any showing does not count.
            return options.paymentIsBackSoonRuGuide.countdown <= 0 && !TimeUtil.isUnset(options.paymentIsBackSoonRuGuide.timestamp)
        }

        private fun openPaymentSettings(controller: GuideController, di: DialogInterface, p1: Int) {
            SubscriptionLauncher.open(controller.getMainFragment().requireActivity(), 0, 23)
        }

        private fun ignorePaymentClick(p0: DialogInterface, p1: Int) {
            // Do nothing
        }

        private fun onGuideDismissed(guide: PaymentBackSoonGuide, p0: DialogInterface) {
            // Any dismissal finishes the guide, including the one that follows either button.
            guide.finish()
        }
    }


    override fun doStart() {
        val now: Long = TimeUtil.getCurrentTime()
        var options = GeneralOptions
        // The first showing sets the countdown to 7, and each later showing decrements it. The
        // eighth showing overall brings it to 0 and switches the people unlock off.
        if (TimeUtil.isUnset(options.paymentIsBackSoonRuGuide.timestamp)) {
            options.paymentIsBackSoonRuGuide.countdown = 7
        } else {
            options.paymentIsBackSoonRuGuide.countdown--
            if (options.paymentIsBackSoonRuGuide.countdown <= 0) {
                Host.getInstance().getAdsController().getUnlockState().isUnlockedForPeople = false
            }
            if (options.paymentIsBackSoonRuGuide.countdown < 0) {
                Logger.logError(IllegalStateException("paymentIsBackSoonRuGuide.countdown < 0"))
            }
        }
        // The timestamp is written on every run, which restarts the cooldown that
        // shouldShowRuGuide checks.
        options.paymentIsBackSoonRuGuide.timestamp = now
        showRuPaymentGuide()
    }

    private fun showRuPaymentGuide() {
        val controller = guideController as GuideController

        // The title, message and positive label all depend on isCountdownOver, which reads the
        // countdown just updated in doStart.
        val title = if (isCountdownOver()) "ВРЕМЕННЫЙ доступ ко всем функциям завершен" else "Бесплатный период заканчивается"
        val builder = AlertDialog.Builder(controller.getMainFragment().requireContext())

        val builder2 =GeneralOptions.paymentIsBackSoonRuGuide
        val countdown: Int = builder2.countdown
        val message = if (isCountdownOver()) {
            "\nВозможность оплаты в Google Play вернулась. \nПожалуйста, поддержите проект и оплатите подписку.\n"
        } else {
            // Before the end, the message appends the remaining days, and only that appended part
            // is bolded, from its start offset to the builder's end.
            val sb = SpannableStringBuilder()
            sb.append("\nРанее мы временно разрешили пользоваться YoWindow бесплатно. Тогда оплата в Google Play была невозможна. Теперь подписку можно оформить. ВРЕМЕННЫЙ бесплатный период заканчивается. Пожалуйста, поддержите проект.\n\n")
            val start: Int = sb.length
            sb.append("Осталось дней: ".plus(countdown))
            sb.setSpan(StyleSpan(Typeface.BOLD), start, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            sb
        }
        builder.setMessage(message)
        // The negative button opens the purchase flow. The positive button does nothing beyond
        // closing the dialog.
        builder.setTitle(title)
            .setIcon(R.drawable.ic_yowindow_circle_icon)
            .setCancelable(true)
            .setNegativeButton(LocaleManager.translate("Снимите ограничения")){ d, i-> openPaymentSettings(controller, d, i) }
            .setPositiveButton(if (isCountdownOver()) "Продолжить" else "OK") {d, i-> ignorePaymentClick(d, i) }
            .setOnDismissListener {d-> onGuideDismissed(this, d) }
        val dialog = builder.create()
        shownAt = AppClock.getTimeMillis()
        dialog.show()
    }
}

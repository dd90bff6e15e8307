package app.tutorial

import android.app.AlertDialog
import app.guide.GuideController
import locale.LocaleManager
import yo.lib.mp.model.options.GeneralOptions

/**
 * The tutorial of the main window, one step at a time: the setup (where the app's landscape and weather are), then
 * the inspector (the weather's details). Each step is a note that ends the guide when it is closed.
 */
class TutorialGuide(controller: GuideController) : Guide(controller) {
    private var step = STEP_SETUP

    fun setStep(value: Int) {
        step = value
    }

    override fun launch() {
        // Any step other than STEP_INSPECTOR gets the setup text.
        val text = if (step == STEP_INSPECTOR) "Tap the temperature to see the weather details" else "Tap the landscape button to choose a landscape"
        AlertDialog.Builder(window.context)
            .setMessage(LocaleManager.translate(text))
            .setPositiveButton(LocaleManager.translate("OK"), null)
            .setOnDismissListener {
                // Any dismissal, by OK or by back, marks the inspector tutorial done, so start()
                // no longer stops after checkNotifications.
                if (step == STEP_INSPECTOR) GeneralOptions.isTutorialInspectorComplete = true
                finish()
            }
            .show()
    }

    companion object {
        const val STEP_SETUP = 1
        const val STEP_INSPECTOR = 2
    }
}

/*
 * Shows a lazily built new-feature dialog for a guide and routes its three buttons to overridable
 * guide methods. The init block reads dialog at construction, which builds it with the main
 * fragment's context. launch() shows the dialog, and hide() dismisses it after the base hide.
 */
package app.guide

import android.content.Context
import dialogs.GuideDialog
import app.tutorial.Guide
import locale.LocaleManager
import yo.app.R

open class NewFeatureGuide(host: GuideController) : Guide(host) {
    
	private val lazyDialog = lazy { NewFeatureDialog(this@NewFeatureGuide, host.getMainFragment().requireContext()) }
    val dialog: NewFeatureDialog
        get() = lazyDialog.value

    init {
        dialog.setLayout(R.layout.new_feature_dialog_layout)
        dialog.setTitle(LocaleManager.translate("New"))
        dialog.setPositiveText(LocaleManager.translate("Try"))
    }

    override fun hide() {
        super.hide()
        dialog.dismiss()
    }

    /**
     * The dialog's positive button calls this. Its base body throws NullPointerException, so the
     * accept behaviour comes only from an override.
     */
    open fun onNewFeatureAccepted() {
        throw NullPointerException()
    }
	
    protected open fun onNewFeatureDismissed() {
        throw NullPointerException()
    }
	
    protected open fun onNewFeatureLater() {
        throw NullPointerException()
    }
	
    override fun launch() {
        dialog.show()
    }

    class NewFeatureDialog(
        private val guide: NewFeatureGuide,
        context: Context,
    ) : GuideDialog(context) {

        override fun onPositive() {
            guide.onNewFeatureAccepted()
        }

        override fun onNegative() {
            guide.onNewFeatureDismissed()
        }

        override fun onNeutral() {
            guide.onNewFeatureLater()
        }
    }
	
}

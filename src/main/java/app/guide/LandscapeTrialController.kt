/*
 * Picks and runs one of three dialogs for a single landscape's trial, and moves the app off that
 * landscape when the trial cannot go on. show() looks up the landscape's LandscapeInfo and chooses
 * by state: a zero trial-day counter leads to the expired dialog, a rewarded trial to the unlocked
 * dialog, and anything else to the trial offer. The expired dialog either buys the landscape and
 * then shows the unlocked dialog, or calls replaceWithVillage, which takes the landscape off the
 * window and the geo location. The offer and unlocked dialogs finish the guide on dismiss, and
 * isFinished keeps finish() from running twice.
 */
package app.guide

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import app.devtools.MainFragment
import app.main.MainScreenBase
import app.services.Host
import dialogs.AlertFragmentDialog
import app.tutorial.Guide as GuideBase
import locale.LocaleManager
import core.DebugLog as Debug
import core.Logger
import platform.Platform
import purchases.DialogLoaderResult
import purchases.Purchases
import results.ActivityResultCallback
import rs.lib.mp.event.EventListener
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection

/**
 * landscapeId must name an entry in LandscapeInfoCollection, because every method looks it up
 * again and fails with a cast error or an IllegalStateException when it is absent.
 */
class LandscapeTrialController(host: GuideController, val landscapeId: String) : GuideBase(host) {

    @JvmField
    var trialNotified = false

	private fun showTrialExpiredDialog() {
		val mainFragment = (window as MainScreenBase).fragment as MainFragment
		// The result callback and the picker action both capture this reference, so they change
		// the same LandscapeInfo object.
		val info = LandscapeInfoCollection.getOrNull(landscapeId) ?: throw IllegalStateException("Required value was null.")
	
		val dialog = AlertFragmentDialog(mainFragment, LocaleManager.translate("Landscape trial period is over"), null, 1)
		dialog.isCancelable = true
		dialog.setPositiveText(LocaleManager.translate("Unlock landscape"))
		
		dialog.createView()
		dialog.setHintText(LocaleManager.getTrialOverHint(3))
		
		// Result codes 6, 2 and 5 fall back to the village landscape. Any other code buys the
		// landscape with the result's payload, stamps trialTimestamp with the current platform
		// time and saves it through apply() before showing the unlocked dialog.
		dialog.setResultCallback { result: DialogLoaderResult ->
			if (result.code == 6 || result.code == 2 || result.code == 5) {
				replaceWithVillage()
			} else {
				Purchases.purchase(info, result.payload)
				info.trialTimestamp = Platform.time()
				info.apply()
				showUnlockedDialog()
			}
		}
		
		dialog.setShowPositive(false)
		dialog.setShowNegative(false)
		dialog.setAllowSkip(true)
		dialog.setPickerTitle(LocaleManager.translate("Select a landscape"))
		// The positive action hides this dialog and opens the landscape picker, whose callback
		// either shows the dialog again or dismisses it.
		dialog.setOnPositive(OpenLandscapePickerAction(dialog, mainFragment, info))
		
		// Dismissing the dialog without a purchase also falls back to the village landscape.
		dialog.setOnDismissAction { replaceWithVillage() }
		dialog.setCloseAction(NoOpNegativeAction)
	}

	private fun showTrialOfferDialog() {
		val info = LandscapeInfoCollection.getOrNull(landscapeId) as LandscapeInfo
		var title: String
		var iconResourceId: Int
		
		// Without a loaded manifest, the offer still goes ahead after logging the exception, with
		// the title "?" and icon id -1.
		if (info.hasManifest) {
			title = LocaleManager.translate(info.manifest.name ?: throw IllegalStateException("Required value was null."))
			iconResourceId = info.manifest.drawableId
		} else {
			Logger.exception(IllegalStateException("manifest is not loaded yet, trial dialog skipped"))
			title = "?"
			iconResourceId = -1
		}
		
		val message = LocaleManager.format("\"{0}\" landscape is a part of Full Version.", title) + " " +
			LocaleManager.translate("However, you can try it now.")
			
		val mainFragment = (host.window as MainScreenBase).fragment as MainFragment
		val dialog = AlertFragmentDialog(mainFragment, title, message, 1)
		dialog.setPositiveText(LocaleManager.translate("Unlock landscape"))
		dialog.setDescription(LocaleManager.translate("All the landscapes available in Full Version of YoWindow"))
		dialog.setAllowSkip(false)
		dialog.setIcon(iconResourceId)
		dialog.setTrialDays(info.trialDaysCounter)
		dialog.setCloseAction(NoOpPositiveAction)
		// Dismissing the dialog finishes the guide once, and the isFinished check skips finish()
		// if the guide has already ended.
		dialog.dismissEvent.add(object : EventListener<Any> {
			override fun onEvent(event: Any?) {
				if (isFinished)
					return

				finish()
			}
		})
	}

	private fun showUnlockedDialog() {
		val info = LandscapeInfoCollection.getOrNull(landscapeId) as LandscapeInfo
		var title: String
		
		// The same manifest fallback as the offer dialog applies here, so the title reads "?" when
		// the manifest is missing.
		if (info.hasManifest) {
			title = LocaleManager.translate(info.manifest.name ?: throw IllegalStateException("Required value was null."))
		} else {
			Logger.exception(IllegalStateException("manifest is not loaded yet, trial dialog skipped"))
			title = "?"
		}
		
		// This dialog is a plain platform AlertDialog built on the window's context, not the
		// fragment dialog used by the other two paths.
		val builder = AlertDialog.Builder((window as MainScreenBase).context)
		builder.setTitle(LocaleManager.format("Landscape \"{0}\" unlocked.", title))
		builder.setMessage(LocaleManager.getUnlockedMessage(3))
		val alertDialog = builder.create()
		alertDialog.setOnDismissListener { onUnlockedDialogDismissed(it) }
		alertDialog.show()
	}

	private fun onUnlockedDialogDismissed(dialogInterface: DialogInterface) {
		if (!isFinished) {
			finish()
		}
	}

	/**
	 * A trial whose counter has reached 0 has its timestamp and rewarded flag cleared here before
	 * the landscape is reassigned.
	 */
	private fun replaceWithVillage() {
		val info = LandscapeInfoCollection.getOrNull(landscapeId) as LandscapeInfo
		
		if (info.trialDaysCounter == 0) {
			info.trialTimestamp = 0L
			info.isRewardedTrial = false
		}
		
		val locationManager = Host.get().model.locationManager
		val mainInfo = window.model.location
		
		if (mainInfo.landscapeId == landscapeId) {
			// The window shows the village at once; its location keeps it.
			window.selectLandscape("com.yowindow.village", false)
		}
		
		val geoLocationInfo = locationManager.getGeoLocationInfo()
		
		// The geo location keeps its own landscape field, so it is checked and rewritten on its
		// own, and locationManager.apply() runs last after both possible changes.
		if (geoLocationInfo.landscape == landscapeId) {
			geoLocationInfo.setLandscape("com.yowindow.village")
			geoLocationInfo.apply()
		}
		
		locationManager.apply()
	}

	override fun show() {
		val info = LandscapeInfoCollection.getOrNull(landscapeId) as LandscapeInfo
		
		// The checks run in order, so an expired counter wins. For example, a counter of 0 with
		// isRewardedTrial still true gets the expired dialog.
		if (info.trialDaysCounter == 0) {
			showTrialExpiredDialog()
		} else if (info.isRewardedTrial) {
			showUnlockedDialog()
		} else {
			showTrialOfferDialog()
		}
	}

	private class OpenLandscapePickerAction(
		private val dialog: AlertFragmentDialog,
		private val fragment: MainFragment,
		private val info: LandscapeInfo
	) : () -> Unit {
		override fun invoke() {
			// The dialog is hidden rather than dismissed, so the picker callback can show the same
			// dialog again.
			dialog.dialog.hide()
			Debug.log("notifyTrialIsOver(), before native-window open")
			fragment.prepareForNativeWindow()
			// Result is handled by callback passed to launch
			fragment.launcher.launch(null, LandscapePickerResultCallback(dialog, info, fragment))
		}
	}

	private class LandscapePickerResultCallback(
		private val dialog: AlertFragmentDialog,
		private val info: LandscapeInfo,
		private val fragment: MainFragment
	) : ActivityResultCallback() {
		override fun onResult(result: Intent) {
			// A null selectedLandscapeId means nothing was picked, so the hidden dialog comes
			// back. A picked id resets a spent trial (counter 0) in the same way as
			// replaceWithVillage and then dismisses the dialog.
			if (result.getStringExtra("selectedLandscapeId") == null) {
				dialog.dialog.show()
			} else {
				if (info.trialDaysCounter == 0) {
					info.trialTimestamp = 0L
					info.isRewardedTrial = false
				}
				dialog.dialog.dismiss()
			}
			// This runs on both branches, after the dialog has been shown again or dismissed.
			fragment.updateAfterPicker()
		}
	}

	/**
	 * These are empty actions, passed where a dialog needs a close action.
	 */
	private object NoOpPositiveAction : () -> Unit {
		override fun invoke() {}
	}

	private object NoOpNegativeAction : () -> Unit {
		override fun invoke() {}
	}
}

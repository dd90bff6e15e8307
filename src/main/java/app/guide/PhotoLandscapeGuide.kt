/*
 * Invites the user to add a photo landscape. A dialog with a "Remind Me Later" checkbox either
 * opens a modal LandscapesDiscoveryGuide or counts as a skip. skip reschedules the next offer by
 * launch count with a growing interval, but only when the checkbox is ticked and no photo
 * landscape has been made yet. guideListener treats a discovery guide that ended without showing
 * the gallery as a skip. remindMe is set from the checkbox in the dialog callbacks and read by
 * skip.
 */
package app.guide

import core.Analytics
import core.Logger
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import app.tutorial.Guide
import locale.LocaleManager
import rs.lib.mp.event.EventListener
import app.main.MainScreenBase
import yo.activity.MainActivity
import yo.app.R
import yo.lib.mp.model.options.GeneralOptions
import yo.lib.mp.model.options.GeneralSettings

class PhotoLandscapeGuide(host: GuideController) : Guide(host) {
    /**
     * Holds the discovery guide from showGuide until its finish signal arrives.
     */
    private var guide: LandscapesDiscoveryGuide? = null
    /**
     * Starts false. The dialog's cancel, dismiss and image-click handlers copy the checkbox state
     * into it.
     */
    private var remindMe = false
    private val guideListener = object : EventListener<Guide> {
        override fun onEvent(value: Guide) {
            val discoveryGuide = checkNotNull(guide)
            Logger.log("cancelled=" + discoveryGuide.isGalleryVisible())
            // Finishing before the gallery was shown counts as a skip, so the reminder schedule
            // is applied.
            if (!discoveryGuide.isGalleryVisible()) {
                skip()
            }
            guide = null
            // The guide may already have been finished by skip() above, so finish() is guarded
            // here.
            if (!isActive) {
                return
            }
            finish()
        }
    }

    private fun skip() {
        Logger.log("skipped, remindMe=$remindMe")
        // Once a photo landscape exists, no reminder is scheduled and the guide is not finished
        // here.
        if (GeneralOptions.getWasPhotoLandscapeMade()) return
        if (remindMe) {
            val launchCount = GeneralSettings.getActivitySessionCount()
            val deltaIndex = GeneralOptions.getOfferLaunchDelta("photoLandscape")
            // The stored delta grows as (d + 1) * 2, giving 2, 6, 14 and so on.
            GeneralOptions.setOfferLaunchDelta("photoLandscape", (deltaIndex + 1) * 2)
            // The next offer uses the delta stored before this skip. For example, count 10 with
            // delta 2 schedules launch 12 and stores delta 6.
            val launchNumber = launchCount + deltaIndex
            GeneralOptions.setNextOfferLaunchCount("photoLandscape", launchNumber)
        }
        if (!isActive) return
        finish()
    }

    private fun showDialog() {
        val activity = (getWindow() as MainScreenBase).fragment.requireActivity() as MainActivity
        val view = LayoutInflater.from(activity).inflate(R.layout.create_photo_landscape_dialog_layout, null)
        val remindMeCheckBox = view.findViewById<CheckBox>(R.id.alert_checkbox)
        remindMeCheckBox.setVisibility(View.VISIBLE)
        remindMeCheckBox.setChecked(true)
        remindMeCheckBox.text = LocaleManager.localize("Remind Me Later")
        val summary = LocaleManager.localize("Add your photo to YoWindow")
        val textView = view.findViewById<TextView>(R.id.summary)
        textView.text = summary
        val context = (getWindow() as MainScreenBase).context
        val builder = AlertDialog.Builder(context)
        builder.setView(view).setCancelable(true)
        val dialog = builder.create()
        val button = view.findViewById<Button>(R.id.add_button)
        button.text = LocaleManager.localize("Add")
        // remindMe is not set here. The dismiss listener copies the checkbox state when dismiss()
        // runs just after.
        button.setOnClickListener { v: View? ->
            showGuide()
            dialog.dismiss()
        }
        val imageView = view.findViewById<ImageView>(R.id.image)
        val image = ResourcesCompat.getDrawable(activity.resources, R.drawable.eiffel_tower_512, null)
        imageView.setImageDrawable(image)
        imageView.setOnClickListener { v: View? ->
            remindMe = remindMeCheckBox.isChecked
            showGuide()
            dialog.dismiss()
        }
        dialog.setCanceledOnTouchOutside(true)
        // Back press or an outside touch counts as a skip, using the checkbox state at that
        // moment.
        dialog.setOnCancelListener { di: DialogInterface? ->
            remindMe = remindMeCheckBox.isChecked
            skip()
        }
        dialog.setOnDismissListener { di: DialogInterface? ->
            remindMe = remindMeCheckBox.isChecked
        }
        dialog.show()
    }

    /**
     * The finish signal is routed to guideListener, which decides between a skip and a normal
     * finish.
     */
    fun showGuide() {
        Analytics.logEvent("photo_landscape_button_discovery", null)
        val guide = LandscapesDiscoveryGuide(controller)
        guide.isModal = true
        guide.setCollectionTitle(LocaleManager.localize("Add your photo to YoWindow"))
        guide.setGalleryAndCameraDiscovery(true)
        guide.setDisplayMode(2)
        guide.finishSignal.add(guideListener)
        this.guide = guide
        guide.start()
    }

    override fun launch() {
        Analytics.logEvent("photo_landscape_guide_launch", null)
        // Overwrites any scheduled offer with -1, so only a later skip with remindMe set writes a
        // new launch count.
        GeneralOptions.setNextOfferLaunchCount("photoLandscape", -1L)
        showDialog()
    }

    companion object
}

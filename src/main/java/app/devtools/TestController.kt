/*
 * Collects test actions for a MainFragment. They load a fixed showcase item, open the units
 * settings screen, start the new landscapes guide in test mode, and open fixed landscape, comment
 * and store pages. runTest and runUnitsSettingsTest act only when DebugFlags.enabled is set; the
 * other entry points run whenever called. The host activity and main controller are read from the
 * fragment at each call.
 */
package app.devtools

import app.guide.GuideController
import app.guide.NewLandscapesGuide
import app.main.MainScreenBase
import app.services.Host
import core.DebugFlags
import core.DebugLog
import java.lang.Runnable
import core.Logger
import rs.lib.mp.event.EventListener
import wizards.Wizard
import yo.host.ui.options.UnitsSettingsActivity
import yo.lib.mp.model.YoModel
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import java.util.Random

class TestController constructor(fragment: MainFragment) {
    private var random: Random = Random()
    private val fragment: MainFragment
    private val wizardListener: EventListener<Wizard.FinishEvent> = WizardFinishedListener()

    init {
        this.fragment = fragment
    }

    private fun getHostActivity(): Activity {
        // The fragment must be attached, since a null activity fails the cast.
        return this.fragment.getActivity() as Activity
    }

    private val mainController: MainScreenBase
        private get() {
            return this.fragment.getMainController()
        }

    fun cleanup() {}
    private fun runShowcaseTest() {
        Host.getInstance().getShowcaseController().getRepository().load("5612d317-5a4c-4c85-bf0d-a9398b831bc7")
    }

    fun runTest() {
        if (DebugFlags.enabled) {
            runShowcaseTest()
        }
    }

    fun runUnitsSettingsTest() {
        if (DebugFlags.enabled) {
            val intent: Intent = Intent(getHostActivity(), UnitsSettingsActivity::class.java)
            // CLEAR_TOP is added to the intent's existing flags rather than replacing them.
            intent.flags = intent.getFlags() or Intent.FLAG_ACTIVITY_CLEAR_TOP
            getHostActivity().startActivity(intent)
            this.mainController.getThreadController().post(SettingsFinishedCallback())
        }
        // Printed whether or not the flag allowed the test to run.
        Logger.printTagged("TestController", "test: finished!")
    }

    class WizardFinishedListener : EventListener<Wizard.FinishEvent> {
        override fun onEvent(event: Wizard.FinishEvent?) {
            DebugLog.write("Wizard finished, result=" + event?.getResult())
        }
    }

    class SettingsFinishedCallback : Runnable {
        override fun run() {}
    }

    fun openNewLandscapesGuide() {
        val guideController: GuideController = mainController.getGuideController()
        val script: NewLandscapesGuide = NewLandscapesGuide(guideController)
        // All three flags are set before startGuide, so the guide starts as a forced test run with
        // setShowAll on.
        script.isTestRun = true
        script.setShowAll(true)
        script.setForced(true)
        guideController.startGuide(script)
    }

    fun showCommentsPage() {
        val url: String = "http://landscape." + YoModel.rootDomain + "/l/634#commento-db1dd97f031ec47e51d863af21e2088dac75a7fa3ddedf03adb0da351f54d923"
        this.fragment.getUrlOpener().openUrl(url)
    }

    fun openLandscapeScroll() {
        val url: String = "http://landscape." + YoModel.rootDomain + "/l/2866"
        val args: Bundle = Bundle()
        args.putString("extra_scroll_to_landscape", url)
        args.putBoolean("extra_scroll_to_middle", true)
        // Overlays are hidden first; the bundle asks the organizer to scroll to the landscape URL
        // and centre it.
        this.fragment.hideOverlays()
        this.fragment.getLandscapeOrganizerController().openLandscapeOrganizer(args)
    }

    fun openPlayStoreListing() {
        val androidId = "com.yowindow.ocean"
        // Opens the store page for a fixed package id, with null as the second argument.
        this.fragment.getUrlOpener().openStore(androidId, null)
    }
}

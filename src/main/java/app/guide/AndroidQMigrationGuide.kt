/*
 * Offers a one-time wizard for moving authored landscapes on Android 10 and newer, and starts a
 * background migration when the user accepts. The companion's shouldShow decides eligibility from
 * stored guide options, settings, permission and the contents of a storage directory. launch
 * creates the wizard, keeps it in the wizard field and stamps the launch time. When the wizard
 * finishes, wizardListener clears that field and writes back whether the guide should appear
 * again. release disposes the wizard only when the guide was cancelled.
 */
package app.guide

import android.Manifest
import android.app.AlarmManager
import android.content.Context
import android.os.Build
import app.tutorial.Guide
import migration.MigrationThread
import permission.PermissionUtils
import rs.lib.mp.event.EventListener
import storage.StorageHelper
import time.TimeUtil
import checks.Checks
import wizards.WizardType
import wizards.Wizard
import yo.lib.mp.model.options.GeneralOptions
import yo.lib.mp.model.options.GeneralSettings
import java.io.File

/**
 * Offers the migration wizard for authored landscapes on Android 10 and newer.
 */
class AndroidQMigrationGuide(host: GuideController) : Guide(host) {
    /**
     * Non-null only between launch and the wizard's finish event, or until a cancelled release
     * disposes it.
     */
    private var wizard: Wizard? = null
    private val wizardListener = object : EventListener<Wizard.Result> {
        override fun onEvent(value: Wizard.Result) {
            val guide = GeneralOptions.getAuthoredLandscapesAndroidQMigrationGuide()
            // A wizard still pending keeps the guide eligible for a later session. checkNotNull
            // throws if the event arrives after the field was cleared.
            guide.setToShow(checkNotNull(wizard).isPending)
            wizard = null
            // On cancel the guide is not finished and no migration starts, but the to-show flag
            // above is still saved.
            if (isCancelled) return

            finish()
            if (value == Wizard.Result.OK) {
                // Only an OK result starts the migration, and only after finish() has run.
                startMigration()
            }
        }
    }

    private fun startMigration() {
        val thread = MigrationThread()
        thread.start()
    }

    override fun release() {
        super.release()
        // A normal finish clears the wizard in the listener, so only the cancel path has to
        // dispose it here.
        if (isCancelled) {
            wizard?.dispose()
            wizard = null
        }
    }

    override fun launch() {
        // launch must not run while an earlier wizard is still held.
        Checks.assertNull(wizard, "Wizard NOT null")
        val mainFragment = controller.getMainFragment()
        val wizard = Wizard(mainFragment, mainFragment.getWizardHost())
        wizard.finishedEvent.add(wizardListener)
        wizard.start(WizardType.MIGRATION)
        this.wizard = wizard
        // This timestamp drives the one-day quiet period that shouldShow checks.
        GeneralOptions.getAuthoredLandscapesAndroidQMigrationGuide().setTimestamp(TimeUtil.now())
    }

    companion object {
        /**
         * Each check returns false early, so the cheap option checks run before the permission
         * check and the directory listing.
         */
        fun shouldShow(context: Context): Boolean {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return false

            if (!GeneralOptions.getAuthoredLandscapesAndroidQMigrationGuide().getToShow()) return false

            if (GeneralSettings.isLandscapeMovedToStorage()) return false

            val now = TimeUtil.now()
            val t = GeneralOptions.getAuthoredLandscapesAndroidQMigrationGuide().getTimestamp()
            if (!TimeUtil.isUnset(t)) {
                val delta = now - t
                // do not show again for another day
                if (delta < AlarmManager.INTERVAL_DAY) return false
            }
            if (!PermissionUtils.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                return false
            }
            // An empty directory turns the guide off for good, because there is nothing to
            // migrate. A non-empty one makes the guide eligible.
            val path = StorageHelper(context).getStorageDir(1)
            val files = StorageHelper.listFiles(File(path))
            if (files.isEmpty()) {
                GeneralOptions.getAuthoredLandscapesAndroidQMigrationGuide().setToShow(false)
                return false
            }
            return true
        }
    }
}

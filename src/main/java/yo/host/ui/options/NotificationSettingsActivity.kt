/*
 * Shows a screen of notification options: the activity only supplies the fragment, and the
 * fragment does the work. On each start it loads stored values into the switches and the theme
 * list, then checks whether notifications, and each channel, are allowed by the system. Every
 * click, theme change and pause writes all values back, updates the ongoing service and applies
 * the options. When notifications are blocked, an alert row offers a button that on API 33+
 * requests the runtime permission and otherwise opens system settings; a permission result repeats
 * the check and may show a dialog.
 */
package yo.host.ui.options

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import androidx.preference.SwitchPreferenceCompat
import baseactivity.BaseFragmentActivity
import callback.PermissionCallback
import dialogs.NotificationSettingsDialog
import locale.LocaleManager
import notifications.NotificationUtils
import permissions.PermissionHelper
import preference.PreferenceSettingsFragment
import app.services.Host
import settings.NotificationSettings
import core.Logger
import yo.app.R
import yo.lib.mp.model.YoModel

/**
 * Notification settings
 */
class NotificationSettingsActivity : BaseFragmentActivity<Fragment>(Host.hostRef.readyProvider, android.R.id.content) {

    override fun onInitActivity(bundle: Bundle?) {
    }

    override fun createFragment(bundle: Bundle?): Fragment {
        return NotificationSettingsFragment()
    }

    class NotificationSettingsFragment : PreferenceSettingsFragment() {

        /**
         * Computed once per fragment instance. It decides whether the "theme" list and the "view"
         * preference are shown, so both appear only below Android Q.
         */
        private val isPreQ = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q

        // notification channel id -> preference key
        private val alertPrefKeys: Map<String, String> = hashMapOf(
            "landscapes" to "enable_landscape_notification",
            "temperature_notification" to "temperature_leap",
            "warnings" to "umbrella",
            "prima" to "show"
        )

        /**
         * Takes its results through onRequestPermissionsResult below and is released in onDestroy.
         */
        private val permissionHelper = PermissionHelper(this)
        /**
         * Receives the answer to the POST_NOTIFICATIONS request made from the notice row's button
         * in updateNotificationState.
         */
        private val permissionCallback: PermissionCallback = object : PermissionCallback {
            override fun onResult(grantResults: IntArray) {
                // Only the first entry is read, since the request issued from this screen asks for
                // a single permission. An interrupted request gives an empty array: a cancel.
                val resultCode = grantResults.firstOrNull() ?: return
                Logger.log("onPostNotificationPermissionCallback(), resultCode=$resultCode")
                // Runs the state check again so that the alert rows and enabled switches match the
                // new permission state.
                updateNotificationState()
                // Refreshes the ongoing notification service so it follows the new permission
                // state.
                Host.hostRef.ongoingServiceController.refresh()
                // if not granted, show settings dialog
                if (resultCode == PackageManager.PERMISSION_DENIED) {
                    showSettingsDialog()
                }
            }
        }

        /**
         * Save current preference values into app settings
         */
        private fun saveSettings() {
            // "show" is cast without a null check, so the XML must contain it; the other keys use
            // nullable casts and are skipped when absent.
            val showOngoing = findPreference("show") as SwitchPreferenceCompat
            NotificationSettings.setShow(showOngoing.isChecked)

            (findPreference("show_on_lock_screen") as SwitchPreferenceCompat?)?.also {
                NotificationSettings.setShowOnLockScreen(it.isChecked)
            }
            (findPreference("umbrella") as SwitchPreferenceCompat?)?.also {
                NotificationSettings.umbrella.isEnabled = it.isChecked
            }
            (findPreference("temperature_leap") as SwitchPreferenceCompat?)?.also {
                NotificationSettings.temperatureLeap.isEnabled = it.isChecked
            }
            (findPreference("show_temperature_in_status_bar") as SwitchPreferenceCompat?)?.also {
                NotificationSettings.temperatureInStatusBar.isEnabled = it.isChecked
            }
            (findPreference("show_forecast") as SwitchPreferenceCompat?)?.also {
                NotificationSettings.setShowForecast(it.isChecked)
            }
            (findPreference("enable_landscape_notification") as SwitchPreferenceCompat?)?.also {
                NotificationSettings.setEnableLandscapeNotification(it.isChecked)
            }
            // theme
            (findPreference("theme") as ListPreference?)?.also {
                // A null list value is ignored, so the stored theme stays unchanged.
                if (it.value != null) NotificationSettings.theme = it.value
            }
            // The ongoing service is updated once every value above is stored, so it reads the
            // new state.
            Host.hostRef.ongoingServiceController.update()

            // Runs last, so every value set above is included.
            YoModel.options.apply()
        }

        /**
         * Works on two levels. If notifications are off for the whole app, the
         * "notifications_disabled" row is shown, the four channel switches and the sub-switches
         * are disabled, and the method returns. Otherwise it checks each channel in alertPrefKeys
         * and shows the matching "alert_" + key row when that channel is off. For example, with
         * the "warnings" channel off, "alert_umbrella" is visible and "umbrella" is disabled.
         */
        private fun updateNotificationState() {
            val context = requireActivity()
            // Declared as var because the channel loop below reuses it for each channel's state.
            var isEnabled = NotificationUtils.areNotificationsEnabled(context)
            val noticePref = findPreference("notifications_disabled") as AlertPreference
            // The notice is hidden when notifications are enabled, so its texts and handler are
            // set only while it is visible.
            noticePref.setVisible(!isEnabled)
            noticePref.also {
                if (!isEnabled) {
                    it.titleText = LocaleManager.get("Notifications disabled")
                    it.buttonText = LocaleManager.format("Open {0}", LocaleManager.get("Notification Settings"))
                    // API 33 is the first level with the POST_NOTIFICATIONS runtime permission, so
                    // there the button grants it in place rather than opening settings.
                    if (Build.VERSION.SDK_INT >= 33) {
                        it.buttonText = LocaleManager.get("Enable notifications")
                    }
                    it.onButtonClick = {
                        if (Build.VERSION.SDK_INT >= 33) {
                            // The answer arrives through onRequestPermissionsResult and then
                            // permissionCallback.
                            permissionHelper.requestPermissions(1, arrayOf(Manifest.permission.POST_NOTIFICATIONS), permissionCallback)
                        } else {
                            // Below API 33 there is no runtime permission to request, so the user
                            // is sent to the system notification settings.
                            NotificationUtils.openNotificationSettings(requireActivity())
                        }
                    }
                }
            }

            // enable/disable all
            alertPrefKeys.values.forEach {
                val pref = findPreference(it) as Preference
                pref.setEnabled(isEnabled)
            }
            // The sub-switches follow the app-wide state here; when it is on, the "show" channel
            // entry in the loop below decides again.
            setSubPrefsEnabled(isEnabled)

            if (!isEnabled) return

            alertPrefKeys.forEach { (k, v) ->
                isEnabled = NotificationUtils.isChannelEnabled(requireActivity(), k)
                val pref = findPreference("alert_" + checkNotNull(v)) as AlertPreference
                pref.setVisible(!isEnabled)
                if (!isEnabled) {
                    // The handler is set only when the row is shown. It takes the user to that
                    // channel's own system settings.
                    pref.onButtonClick = {
                        NotificationUtils.openChannelSettings(requireActivity(), k)
                    }
                }
                (findPreference(v) as Preference).setEnabled(isEnabled)
                // When the "prima" channel is off, the lock screen, forecast and status bar
                // switches are disabled along with "show".
                if (v == "show") { // show depends on two things: notifications availability and above alert enabled state
                    setSubPrefsEnabled(isEnabled)
                }
            }
        }

        /**
         * Hides every alert row and resets its title, then fills each switch from
         * NotificationSettings and registers the fragment as listener. onStart calls
         * updateNotificationState right after, and that reveals whichever rows are needed.
         */
        private fun loadPreferenceValues() {
            var errorPref: AlertPreference = findPreference("notifications_disabled") as AlertPreference
            errorPref.setVisible(false)
            alertPrefKeys.values.forEach {
                // Alert rows use the key of the switch they guard, with an "alert_" prefix, e.g.
                // "alert_temperature_leap".
                errorPref = findPreference("alert_$it") as AlertPreference
                errorPref.also {
                    it.setVisible(false)
                    it.titleText = LocaleManager.get("Notification disabled")
                }
            }

            var pref = findPreference("show") as SwitchPreferenceCompat
            pref.setChecked(NotificationSettings.getShow())
            pref.setOnPreferenceClickListener(this)

            (findPreference("show_on_lock_screen") as SwitchPreferenceCompat?)?.also {
                it.setChecked(NotificationSettings.getShowOnLockScreen())
                it.setOnPreferenceClickListener(this)
            }
            (findPreference("show_temperature_in_status_bar") as SwitchPreferenceCompat?)?.also {
                it.setChecked(NotificationSettings.temperatureInStatusBar.isEnabled)
                it.setOnPreferenceClickListener(this)
            }
            (findPreference("show_forecast") as SwitchPreferenceCompat?)?.also {
                it.setChecked(NotificationSettings.getShowForecast())
                it.setOnPreferenceClickListener(this)
            }
            (findPreference("umbrella") as SwitchPreferenceCompat?)?.also {
                it.setChecked(NotificationSettings.umbrella.isEnabled)
                it.setOnPreferenceClickListener(this)
            }
            (findPreference("temperature_leap") as SwitchPreferenceCompat?)?.also {
                it.setChecked(NotificationSettings.temperatureLeap.isEnabled)
                it.setOnPreferenceClickListener(this)
            }
            (findPreference("theme") as ListPreference?)?.also {
                it.setValue(NotificationSettings.theme)
                it.setOnPreferenceChangeListener(this)
                // Shows the label of the selected entry as the summary. onPreferenceChange
                // refreshes it the same way.
                it.setSummary(it.entry)
            }

            (findPreference("enable_landscape_notification") as SwitchPreferenceCompat?)?.also {
                it.setChecked(NotificationSettings.getEnableLandscapeNotification())
                it.setOnPreferenceClickListener(this)
            }
        }

        /**
         * Built on each read, so the labels use the current locale. Their order pairs them by
         * index with the list's entry values.
         */
        private val themeEntries: Array<CharSequence>
            get() {
                return arrayOf(
                    LocaleManager.get("Default"),
                    LocaleManager.get("Day"),
                    LocaleManager.get("Night")
                )
            }

        /**
         * Uses a null-safe lookup because "show_temperature_in_status_bar" is removed on Android O
         * and later.
         */
        private fun setSubPrefsEnabled(isEnabled: Boolean) {
            arrayOf("show_on_lock_screen", "show_forecast", "show_temperature_in_status_bar").forEach {
                findPreference<Preference>(it)?.setEnabled(isEnabled)
            }
        }

        private fun setupThemePreference() {
            (findPreference("theme") as ListPreference).also {
                it.setTitle(LocaleManager.get("Theme"))
                it.setEntries(themeEntries)
                it.setDialogTitle(LocaleManager.get("Theme"))
                // The stored theme becomes the default, so the list starts on the current choice.
                it.setDefaultValue(NotificationSettings.theme)
                it.setVisible(isPreQ) // visible on Android versions prior to Q only
            }
        }

        /**
         * Loads the XML, runs the state check, then sets localized titles and summaries. Some
         * entries are shown only on certain API levels.
         */
        override fun onCreatePreferences(bundle: Bundle?) {
            addPreferencesFromResource(R.xml.notification_settings)
            updateNotificationState()

            val screen = findPreference("root") as PreferenceScreen

            (findPreference("show") as Preference).also {
                it.setTitle(LocaleManager.get("Ongoing notification"))
                // From O onward the summary names the status bar temperature, because the separate
                // status bar switch is removed below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    it.setSummary(LocaleManager.get("Temperature in Status Bar"))
                }
            }

            (findPreference("show_forecast") as Preference).also {
                it.setTitle(LocaleManager.get("Weather forecast"))
                // On a free license the forecast switch stays, but its summary says the option
                // belongs to the full version.
                if (YoModel.licenseManager.isFree()) it.setSummary(LocaleManager.get("Available in Full Version"))
            }

            (findPreference("show_on_lock_screen") as Preference).also {
                it.setTitle(LocaleManager.get("Show on Lock Screen"))
            }

            (findPreference("show_temperature_in_status_bar") as Preference).also {
                it.setTitle(LocaleManager.get("Temperature in Status Bar"))
                it.setSummary(LocaleManager.get("Show temperature for \"Home\" location"))
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Later lookups of this key return null, which the nullable casts in
                    // saveSettings, loadPreferenceValues and setSubPrefsEnabled allow for.
                    checkNotNull(it.parent).removePreference(it)
                }
            }

            (findPreference("warnings") as Preference).setTitle(LocaleManager.get("Warnings"))
            (findPreference("umbrella") as Preference).also {
                it.setTitle(LocaleManager.get("Umbrella reminder"))
                it.setSummary(LocaleManager.get("Rain warning in the morning"))
            }

            (findPreference("temperature_leap") as Preference).also {
                it.setTitle(LocaleManager.get("Sudden warming or cooling"))
            }

            (findPreference("enable_landscape_notification") as Preference).also {
                it.setTitle(LocaleManager.get("New landscapes added"))
            }

            (findPreference("view") as Preference).also {
                it.setTitle(LocaleManager.get("View"))
                it.setVisible(isPreQ) // visible on Android versions prior to Q only
            }

            setupThemePreference()
        }

        /**
         * Only the theme list registers this listener. The value is set by hand so the summary and
         * the saved settings read the new choice; returning true accepts the change.
         */
        override fun onPreferenceChange(pref: Preference, value: Any): Boolean {
            if (pref is ListPreference) {
                pref.setValue(value as String?)
                pref.setSummary(pref.entry)
                saveSettings()
            }
            return true
        }

        /**
         * By the time the click arrives the switch has already toggled, so isChecked is its new
         * state. Unchecking "show" disables the sub-switches, checking it enables them, and every
         * click saves all values.
         */
        override fun onPreferenceClick(preference: Preference): Boolean {
            if ("show".equals(preference.key, ignoreCase = true)) {
                val checkBox = preference as SwitchPreferenceCompat
                val isChecked = checkBox.isChecked
                setSubPrefsEnabled(isChecked)
            }
            saveSettings()
            return true
        }

        override fun onDestroy() {
            super.onDestroy()
            // Releases the helper when the fragment is destroyed.
            permissionHelper.dispose()
        }

        override fun onPause() {
            // Saves before super.onPause, so values are written even if the screen is left without
            // a click.
            saveSettings()
            super.onPause()
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            // Ignores request codes that the helper did not issue.
            if (!permissionHelper.canHandle(requestCode)) return
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }

        /**
         * Runs on every return to the screen, e.g. after the system settings, so the values and
         * alert rows reflect changes made elsewhere.
         */
        override fun onStart() {
            super.onStart()
            requireActivity().setTitle(LocaleManager.get("Notifications"))
            loadPreferenceValues()
            updateNotificationState()
        }

        private fun showSettingsDialog() {
            // Shown only after the permission is refused.
            NotificationSettingsDialog(requireActivity()).show()
        }

        companion object
    }
}

/*
 * Shows the main settings screen, a single fragment built from R.xml.settings and backed by a
 * fragment-scoped SettingsViewModel. A click on a known key either opens a sub-screen or sets a
 * numeric result and finishes, leaving the caller to act on the code. For three sub-screens
 * started for a result, onActivityResult passes certain result codes on to the caller and closes
 * this screen too. The "sound" preference is bound to a value item so that volume changes write
 * straight into its property.
 */
package yo.host.ui.options

import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.preference.Preference
import baseactivity.BaseFragmentActivity
import items.Item
import items.ValueItem
import preference.PreferenceSettingsFragment
import purchase.SubscriptionIntents
import app.services.Host
import subscription.SubscriptionSettingsIntents
import v5.BuildFlags
import viewmodel.BaseSettingsViewModel
import viewmodel.SettingsViewModel
import yo.app.R
import yo.host.ui.alarm.AlarmListActivity
import yo.wallpaper.WallpaperSettingsActivityForApp

class SettingsActivity : BaseFragmentActivity<Fragment>(Host.hostRef.readyProvider, android.R.id.content) {
    override fun onInitActivity(bundle: Bundle?) {
        // Makes the volume keys adjust the media stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC)
    }

    override fun createFragment(bundle: Bundle?): Fragment {
        return SettingsFragment()
    }

    class SettingsFragment : PreferenceSettingsFragment(R.xml.settings) {
        /**
         * Only the "sound" value item is handled. Its Int value becomes the slider position, and
         * later changes go to onSoundChanged.
         */
        override fun onBindPreference(preference: Preference, item: Item) {
            if (item is ValueItem && "sound" == item.id) {
                val soundPreference = preference as SoundPreference
                soundPreference.setVolumeProgress(item.valueProperty.value as Int)
                soundPreference.setOnPreferenceChangeListener { pref: Preference, value: Any? -> onSoundChanged(item, pref, value) }
            }
        }

        /**
         * Known keys return true after handling the click. Any other key returns false.
         */
        override fun onPreferenceClick(preference: Preference): Boolean {
            val key = preference.key
            val activity = requireActivity()
            when (key) {
                "wallpaper" -> {
                    val intent = Intent(activity, WallpaperSettingsActivityForApp::class.java)
                    intent.putExtra("inApp", true)
                    intent.setFlags(intent.getFlags() or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    // Request code 3 is checked in onActivityResult, where result 7 is passed on.
                    startActivityForResult(intent, 3)
                    return true
                }

                "advanced" -> {
                    val intent = Intent(activity, AdvancedActivity::class.java)
                    intent.setFlags(intent.getFlags() or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    // Request code 1 is checked in onActivityResult, where results 5 and 8 are
                    // passed on.
                    startActivityForResult(intent, 1)
                    return true
                }

                "widgets" -> {
                    // Started without a result, so nothing comes back from the widget screen.
                    val intent = Intent(activity, WidgetSettingsActivity::class.java)
                    startActivity(intent)
                    return true
                }

                "notification" -> {
                    val intent = Intent(activity, NotificationSettingsActivity::class.java)
                    intent.setFlags(intent.getFlags() or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                    return true
                }

                "alarm_clock" -> {
                    AlarmListActivity.start(activity)
                    return true
                }

                "weather" -> {
                    val intent = Intent(activity, WeatherSettingsActivity::class.java)
                    intent.setFlags(intent.getFlags() or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    // Request code 4 is checked in onActivityResult, where result 1 becomes 11.
                    startActivityForResult(intent, 4)
                    return true
                }

                "units" -> {
                    val intent = Intent(activity, UnitsSettingsActivity::class.java)
                    intent.setFlags(intent.getFlags() or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                    return true
                }

                "get_full_version" -> {
                    // Closes settings and returns result 1, leaving the caller to act on it.
                    // "download_new_version" and "rate" do the same with 9 and 10.
                    activity.setResult(1)
                    activity.finish()
                    return true
                }

                "subscriptions" -> {
                    startActivity(SubscriptionIntents.createIntent(activity, 0))
                    return true
                }

                "subscription_settings" -> {
                    startActivity(SubscriptionSettingsIntents.createIntent(activity))
                    return true
                }

                "download_new_version" -> {
                    activity.setResult(9)
                    activity.finish()
                    return true
                }

                "rate" -> {
                    activity.setResult(10)
                    activity.finish()
                    return true
                }

                "about" -> {
                    val intent = Intent(activity, AboutActivity::class.java)
                    intent.setFlags(intent.getFlags() or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                    return true
                }

                "debug" -> {
                    val intent = Intent(activity, DebugSettingsActivity::class.java)
                    intent.setFlags(intent.getFlags() or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                    return true
                }
            }

            return false
        }

        /**
         * Maps sub-screen results to this activity's result and closes it. For example, the
         * advanced screen (request 1) returning 8 finishes with 8, and the weather screen (request
         * 4) returning 1 finishes with 11. Any other pair leaves the screen open.
         */
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            val activity = requireActivity() as BaseFragmentActivity<*>
            // Nothing is done once the host activity is no longer alive.
            if (!activity.isAlive) return
            when (requestCode) {
                1 -> when (resultCode) {
                    5, 8 -> {
                        activity.setResult(resultCode)
                        activity.finish()
                    }
                }

                3 -> when (resultCode) {
                    7 -> {
                        activity.setResult(resultCode)
                        activity.finish()
                    }
                }

                4 -> when (resultCode) {
                    1 -> {
                        activity.setResult(11)
                        activity.finish()
                    }
                }
            }
        }

        /**
         * The new value is cast to Int and stored in the item's property. Returning true lets the
         * preference keep the change.
         */
        private fun onSoundChanged(item: Item, preference: Preference, soundId: Any?): Boolean {
            val property = (item as ValueItem).valueProperty
            property.value = soundId as Int
            return true
        }

        override fun createViewModel(): BaseSettingsViewModel {
            // Scoped to this fragment, so the view model lasts through configuration changes of
            // the fragment.
            return ViewModelProviders.of(this).get(SettingsViewModel::class.java)
        }
    }

    companion object {
        private val isDebug = BuildFlags.debug
    }
}

/*
 * Shows the advanced settings screen, a preference list built from the advanced_settings XML.
 * Clicks are handled by preference key: some keys open a screen or dialog, while send_report and
 * advertising finish the activity with result codes 5 and 8 for the caller to act on.
 */
package yo.host.ui.options

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.preference.Preference
import locale.LocaleManager
import preference.PreferenceSettingsFragment
import p9.BlockedCommentersViewModel
import app.services.Host
import baseactivity.BaseFragmentActivity
import yo.app.R
import yo.host.ui.options.comments.BlockedCommentersActivity
import yo.lib.mp.model.YoModel
import app.devtools.RootDomainDialog
import viewmodel.BaseSettingsViewModel

class AdvancedActivity : BaseFragmentActivity<Fragment?>(Host.getInstance().readyProvider, android.R.id.content) {
    override fun doCreate(savedInstanceState: Bundle?) {
        title = LocaleManager.localize("Advanced")
    }

    override fun createFragment(savedInstanceState: Bundle?): Fragment? {
        return SettingsFragment()
    }

    class SettingsFragment : PreferenceSettingsFragment(R.xml.advanced_settings) {
        /**
         * Keys are matched case-insensitively, and returning false for unknown keys leaves them to
         * the default preference handling.
         */
        override fun onPreferenceTreeClick(preference: Preference): Boolean {
            val key = preference.key
            val activity: Activity = requireActivity()
            if ("send_report".equals(key, ignoreCase = true)) {
                // The thank-you toast appears only when email is unavailable, and in both cases
                // the activity then closes with result 5.
                if (!YoModel.isEmailAvailable) {
                    Toast.makeText(requireActivity(), LocaleManager.localize("Thank you!"), Toast.LENGTH_SHORT).show()
                }
                activity.setResult(5)
                activity.finish()
            } else if ("root_domain".equals(key, ignoreCase = true)) {
                RootDomainDialog.showServerDialog(requireContext())
            } else if ("advertising".equals(key, ignoreCase = true)) {
                activity.setResult(8)
                activity.finish()
            } else if ("blocked_accounts".equals(key, ignoreCase = true)) {
                startActivity(Intent(requireActivity(), BlockedCommentersActivity::class.java))
            } else if ("banned_accounts".equals(key, ignoreCase = true)) {
                val intent = Intent(requireActivity(), BlockedCommentersActivity::class.java)
                // Opens the same screen as blocked_accounts, but the mode extra switches it to
                // banned accounts.
                intent.putExtra(BlockedCommentersViewModel.EXTRA_MODE, BlockedCommentersViewModel.MODE_BANNED)
                startActivity(intent)
            } else {
                return false
            }
            return true
        }

        override val viewModel: BaseSettingsViewModel
          get() {
              // ViewModelProvider hands back the same instance for this fragment on each read of
              // the getter.
              return ViewModelProvider(this).get(BaseSettingsViewModel::class.java)
          }
    }
}

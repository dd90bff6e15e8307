/*
 * Shows the debug preferences screen: the activity puts a single fragment in the window content
 * view, and that fragment builds its preferences from the debug_settings XML and binds them to a
 * DebugSettingsViewModel.
 */
package yo.host.ui.options;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import viewmodel.DebugSettingsViewModel;
import viewmodel.SettingsViewModel;

import preference.PreferenceSettingsFragment;

import app.services.Host;

import baseactivity.BaseFragmentActivity;

import yo.app.R;

public final class DebugSettingsActivity extends BaseFragmentActivity<Fragment>  {

    public DebugSettingsActivity() {
        // Hands the base activity the host's ready provider and the window content view id, which
        // becomes the fragment's container.
        super(Host.Companion.getInstance().readyProvider, android.R.id.content);
    }

    @Override
    protected void onPreCreate(@Nullable Bundle savedInstanceState) {}

    @Override
    protected Fragment createFragment(@Nullable Bundle savedInstanceState) {
        return new DebugSettingsFragment();
    }

    public static final class DebugSettingsFragment extends PreferenceSettingsFragment {

        public DebugSettingsFragment() {
            // The preference XML resource is the only thing that makes this fragment differ from
            // the other settings fragments.
            super(R.xml.debug_settings);
        }

        @NonNull
        @Override
        public SettingsViewModel getViewModel() {
            // ViewModelProviders.of(this) scopes the view model to this fragment, so the same
            // instance is returned across configuration changes while the fragment is alive.
            return ViewModelProviders.of(this).get(DebugSettingsViewModel.class);
        }
    }
}

/*
 * Shows the units preferences screen: the activity puts a single fragment in the window content
 * view, and that fragment builds its preferences from the units_settings XML and binds them to a
 * UnitsSettingsViewModel.
 */
package yo.host.ui.options;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import viewmodel.SettingsViewModel;
import viewmodel.UnitsSettingsViewModel;

import preference.PreferenceSettingsFragment;

import app.services.Host;

import baseactivity.BaseFragmentActivity;

import yo.app.R;

public final class UnitsSettingsActivity extends BaseFragmentActivity<Fragment>  {

    public UnitsSettingsActivity() {
        // Hands the base activity the host's ready provider and the window content view id, which
        // becomes the fragment's container.
        super(Host.Companion.getInstance().readyProvider, android.R.id.content);
    }

    @Override
    protected void onPreCreate(@Nullable Bundle savedInstanceState) {}

    @Override
    protected Fragment createFragment(@Nullable Bundle savedInstanceState) {
        return new UnitsSettingsActivity.UnitsSettingsFragment();
    }

    public static final class UnitsSettingsFragment extends PreferenceSettingsFragment {

        public UnitsSettingsFragment() {
            // The preference XML resource and the view model class are all that set this screen
            // apart from the debug one.
            super(R.xml.units_settings);
        }

        @NonNull
        @Override
        public SettingsViewModel getViewModel() {
            // Scoped to this fragment, so configuration changes get back the same
            // UnitsSettingsViewModel instance.
            return ViewModelProviders.of(this).get(UnitsSettingsViewModel.class);
        }
    }
}

package yo.host.ui.options

import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import units.UnitSystem
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.Options

@RunWith(RobolectricTestRunner::class)
class UnitsSettingsActivityTest {
    @Test
    fun aUnitSystemChosenIsKeptByTheModel() {
        val activity = startScreen(UnitsSettingsActivity::class.java)
        val list = checkNotNull((activity.fragment as PreferenceFragmentCompat).findPreference<ListPreference>("unit_system"))
        val other = if (UnitSystem.get() == "us") "metric" else "us"
        // what the list's dialog does with the user's choice
        if (list.callChangeListener(other)) list.value = other
        assertEquals(other, UnitSystem.get())

        // restart: the model reads the choice back from the saved options
        UnitSystem.set(null)
        YoModel.options = Options()
        YoModel.loadTask = YoModel.LoadTask()
        YoModel.loadTask.start()
        idle()
        assertEquals(other, UnitSystem.get())
    }
}

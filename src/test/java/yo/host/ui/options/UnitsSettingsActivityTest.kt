/*
 * Robolectric tests for the unit-system setting. choose() feeds a value to the "unit_system" list
 * preference the way its dialog would. The first test checks that the choice reaches UnitSystem
 * and survives a simulated restart that rebuilds the options and runs the model's load task again.
 * The second starts the main screen through MainScreenRule and checks that the temperature label
 * and the shared text switch between °F and °C as the choice changes.
 */
package yo.host.ui.options

import android.content.Intent
import android.widget.TextView
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import app.devtools.MainFragment
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import units.UnitSystem
import yo.activity.MainScreenRule
import yo.app.R
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.Options
import kotlin.math.roundToInt

@RunWith(RobolectricTestRunner::class)
class UnitsSettingsActivityTest {
    @get:Rule
    val main = MainScreenRule()

    /**
     * Goes through callChangeListener first, so the screen's own listener can accept or reject the
     * value; the value is stored only when the listener returns true, as the list's dialog does.
     */
    private fun choose(activity: UnitsSettingsActivity, id: String) {
        val list = checkNotNull((activity.fragment as PreferenceFragmentCompat).findPreference<ListPreference>("unit_system"))
        // what the list's dialog does with the user's choice
        if (list.callChangeListener(id)) list.value = id
    }

    @Test
    fun aUnitSystemChosenIsKeptByTheModel() {
        val activity = startScreen(UnitsSettingsActivity::class.java)
        // Picks whichever system is not current, so the assertion that follows can only pass if
        // the change actually took effect.
        val other = if (UnitSystem.get() == "us") "metric" else "us"
        choose(activity, other)
        assertEquals(other, UnitSystem.get())

        // restart: the model reads the choice back from the saved options
        UnitSystem.set(null)
        // The model is rebuilt in the same order as in startScreen: fresh Options, then a new
        // LoadTask that is started and left to finish on the main looper.
        YoModel.options = Options()
        YoModel.loadTask = YoModel.LoadTask()
        YoModel.loadTask.start()
        idle()
        assertEquals(other, UnitSystem.get())
    }

    @Test
    fun theMainScreenAndItsShareFollowTheUnitSystemChosen() {
        val mainActivity = main.start().get()
        val weather = mainActivity.findViewById<TextView>(R.id.weather_text)
        // Waits until the weather label has text, because the label stays empty until the weather
        // is loaded.
        main.settle { weather.text.isNotEmpty() }
        val fragment = mainActivity.getFragment() as MainFragment
        val celsius = fragment.window!!.model.location.weather.current.temperature!!
        // For example, 21.5 °C gives 21.5 × 9 / 5 + 32 = 70.7, which rounds to "71°F".
        val fahrenheit = "${(celsius * 9 / 5 + 32).roundToInt()}°F"
        // an en-US device starts in US units
        assertEquals(fahrenheit, weather.text.split("  ")[0])

        // Built directly rather than through startScreen, because startScreen replaces
        // YoModel.options and loadTask, which the running main screen is using.
        val units = Robolectric.buildActivity(UnitsSettingsActivity::class.java).setup().get()
        idle()
        choose(units, "metric")
        assertEquals("${celsius.roundToInt()}°C", weather.text.split("  ")[0])
        fragment.share()
        // The started activity is a chooser, and the actual share intent is carried inside it
        // under EXTRA_INTENT.
        val shared = shadowOf(mainActivity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("${fragment.window!!.model.location.info?.name}: ${celsius.roundToInt()}°C", shared.getStringExtra(Intent.EXTRA_TEXT))

        choose(units, "us")
        assertEquals(fahrenheit, weather.text.split("  ")[0])
    }
}

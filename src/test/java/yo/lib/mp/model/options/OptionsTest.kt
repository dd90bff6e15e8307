/*
 * Robolectric tests of saving options and migrating them when the model loads. load() runs a fresh
 * model load task on the main looper and fails if it reports an error. The first test stores a
 * changed option, spoils the value in memory, and checks that a new load brings back the stored
 * one. The second seeds the "options" preferences with an older flat layout and the package's
 * default preferences with a legacy text. It then checks that both are read in, that the legacy
 * key is removed and that the options are saved again in the current layout. Its finally block
 * restores the global options it touched.
 */
package yo.lib.mp.model.options

import android.content.Context
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import settings.NotificationSettings
import units.UnitSystem
import yo.lib.mp.model.YoModel

@RunWith(RobolectricTestRunner::class)
class OptionsTest {
    private fun load() {
        YoModel.loadTask = YoModel.LoadTask()
        YoModel.loadTask.start()
        shadowOf(Looper.getMainLooper()).idle()
        // An error from the load task fails the test here, before any option is read.
        assertEquals(null, YoModel.loadTask.error)
    }

    @Test
    fun anOptionSetIsReadBackAfterARestart() {
        YoModel.options = Options()
        load()
        // the first launch was handled: the install version is kept
        val installVersion = GeneralOptions.getInstallVersion()
        GeneralOptions.toShowWaterInPhotoLandscapesAuto = false
        // apply() is what stores the options; without it the reload below would not see false.
        YoModel.options.apply()

        // restart: fresh options in memory, then the model loads again
        GeneralOptions.toShowWaterInPhotoLandscapesAuto = true
        YoModel.options = Options()
        load()
        assertFalse(GeneralOptions.toShowWaterInPhotoLandscapesAuto)
        assertEquals(installVersion, GeneralOptions.getInstallVersion())
    }

    @Test
    fun optionsSavedInTheOlderLayoutsAreMigratedWhenTheModelLoads() {
        val app = RuntimeEnvironment.getApplication()
        val saved = app.getSharedPreferences("options", Context.MODE_PRIVATE)
        // The older layout keeps some options at the top level, outside their sections, and
        // "unitSystem" inside "general".
        saved.edit().putString("options", """{"toShowWaterInPhotoLandscapesAuto":false,"isSplashAdsDisabled":true,"general":{"installVersionCode":1000,"unitSystem":"us"}}""").commit()
        val legacy = app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE)
        // The legacy text lives in the package's default shared preferences, under the same
        // "options" key.
        legacy.edit().putString("options", """{"notification":{"showForecast":true},"general":{"showUvIndex":false}}""").commit()
        GeneralOptions.toShowWaterInPhotoLandscapesAuto = true
        // The current values are saved first, so the finally block can put them back for later
        // tests.
        val unitSystem = UnitSystem.storedId
        val installVersion = GeneralOptions.installVersionCode
        try {
            load()
            assertFalse(GeneralOptions.toShowWaterInPhotoLandscapesAuto)
            assertTrue(DebugOptions.isSplashAdsDisabled)
            assertEquals("us", UnitSystem.storedId)
            assertTrue("the legacy text fills the sections the saved options lack", NotificationSettings.getShowForecast())
            assertTrue(GeneralOptions.showUvIndex)
            // After migration the legacy key is removed, so it is not read again on the next load.
            assertFalse(legacy.contains("options"))
            assertTrue("saved in the current layout", saved.getString("options", null)!!.contains(""""debug":{"yoServerName""""))
        } finally {
            DebugOptions.isSplashAdsDisabled = false
            NotificationSettings.setShowForecast(false)
            UnitSystem.set(unitSystem)
            GeneralOptions.installVersionCode = installVersion
        }
    }
}

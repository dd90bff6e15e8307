/*
 * Checks LocaleRegistry together with LocaleManager. Applying a registry entry switches
 * translations at once, and the unit system and clock pattern follow after the looper runs.
 * findLocale maps device codes to registry entries, and a configuration change on the application
 * loads the new language's strings. deviceLocale is read when the test instance is created, and
 * restoreLocale puts it back after each test, so later tests see the device language.
 */
package app.locale

import android.content.res.Configuration
import android.os.Looper
import app.time.TimeFormatManager
import core.YoApp
import locale.LocaleManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import units.UnitSystem
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LocaleRegistryTest {
    private val deviceLocale = LocaleManager.getCurrentLocale()

    @After
    fun restoreLocale() {
        LocaleManager.setLocale(deviceLocale)
    }

    @Test
    fun switchedLanguageReadsItsStringsUnitsAndClock() {
        LocaleRegistry.applyLocale(LocaleRegistry.findLocale("ru-RU"))
        assertEquals("Настройки", LocaleManager.translate("Settings"))
        // Units and the time format are checked only after idling, because they change through
        // work posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("russia", UnitSystem.get())
        assertEquals("H:mm:ss", TimeFormatManager.current!!.pattern)

        LocaleRegistry.applyLocale(LocaleRegistry.findLocale("en_australia"))
        assertEquals("Settings", LocaleManager.translate("Settings"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("metric", UnitSystem.get())
        assertEquals("h:mm:ss", TimeFormatManager.current!!.pattern)
    }

    @Test
    fun localeByCodeElseTheEntryOfItsLanguageElseFirst() {
        // pt-BR matches an entry by its full code, fr-BE and en-GB fall back to their language's
        // entry, and the unknown xx gets the first entry, which is en.
        assertEquals("pt_br", LocaleRegistry.findLocale("pt-BR").code)
        assertEquals("fr", LocaleRegistry.findLocale("fr-BE").code)
        assertEquals("en", LocaleRegistry.findLocale("en-GB").code)
        assertEquals("en", LocaleRegistry.findLocale("xx").code)
    }

    @Test
    fun deviceLanguageChangeLoadsItsStrings() {
        // setQualifiers changes the resources Robolectric serves, while onConfigurationChanged is
        // the call the app itself receives.
        RuntimeEnvironment.setQualifiers("ru")
        val config = Configuration(RuntimeEnvironment.getApplication().resources.configuration)
        config.setLocale(Locale("ru"))
        (RuntimeEnvironment.getApplication() as YoApp).onConfigurationChanged(config)
        assertEquals("Нет соединения", LocaleManager.getString("No connection"))
    }
}

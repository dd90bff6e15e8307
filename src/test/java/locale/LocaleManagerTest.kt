/*
 * Checks LocaleManager's string tables. putStrings loads a JSON object mapping English text to its
 * translation for one locale, setLocale picks the table, and lookups fall back to the English text
 * when no translation exists. A regional table (pt_br) answers its own keys and falls back to its
 * base language table (pt) for the rest. Arabic sets isRtl. reset gives each test fresh storage
 * and English.
 */
package locale

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import storage.LocaleStorage

@RunWith(RobolectricTestRunner::class)
class LocaleManagerTest {
    @Before
    fun reset() {
        // A new storage drops every table an earlier test put in.
        LocaleManager.storage = LocaleStorage()
        LocaleManager.setLocale("en")
    }

    private fun strings(json: String) = Json.parseToJsonElement(json).jsonObject

    @Test
    fun translationOrTheGivenEnglishText() {
        LocaleManager.putStrings("ru", strings("""{"Settings": "Настройки", "Open {0}": "Открыть {0}"}"""))
        LocaleManager.setLocale("ru")
        assertEquals("Настройки", LocaleManager.translate("Settings"))
        // The template is translated first, then {0} is filled with the argument as given.
        assertEquals("Открыть Карта", LocaleManager.format("Open {0}", "Карта"))
        assertEquals("Weather", LocaleManager.localize("Weather"))
        // getOrNull gives null where localize returned the English key.
        assertNull(LocaleManager.getOrNull("Weather"))
    }

    @Test
    fun languageSwitchChangesTheTable() {
        LocaleManager.putStrings("pt", strings("""{"Settings": "Configurações", "Weather": "Tempo"}"""))
        LocaleManager.putStrings("pt_br", strings("""{"Weather": "Clima"}"""))
        LocaleManager.putStrings("ar", strings("""{"Settings": "الإعدادات"}"""))
        LocaleManager.setLocale("pt_br")
        assertEquals("Clima", LocaleManager.get("Weather"))
        assertEquals("Configurações", LocaleManager.get("Settings"))
        LocaleManager.setLocale("ar")
        assertEquals("الإعدادات", LocaleManager.get("Settings"))
        assertTrue(LocaleManager.isRtl)
        LocaleManager.setLocale("en")
        assertEquals("Settings", LocaleManager.get("Settings"))
        assertFalse(LocaleManager.isRtl)
    }

    @Test
    fun languageOfDeviceLocales() {
        // Only the language part of a region-tagged device locale is kept.
        assertEquals("pt", LocaleManager.getLanguage("pt-BR"))
        assertEquals("he", LocaleManager.normalizeLanguage("iw"))
        // Chinese is told apart by region, giving two different languages.
        assertEquals("cht", LocaleManager.toLanguage(LocaleManager.buildLocaleId("zh", "TW")))
        assertEquals("chs", LocaleManager.toLanguage(LocaleManager.buildLocaleId("zh", "CN")))
    }
}

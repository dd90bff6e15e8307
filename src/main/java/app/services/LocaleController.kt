/*
 * Keeps the app's string table in step with the device locale. When a configuration change brings
 * a language that differs from the last one applied, it picks a supported locale id and selects it
 * in LocaleManager. It then loads that locale's strings from a raw JSON resource and notifies
 * LocaleUpdates. Creating an instance installs LocaleStorage as LocaleManager's storage before any
 * locale is applied.
 */
package app.services

import android.content.Context
import android.content.res.Configuration
import locale.LocaleManager
import i18n.LocaleUpdates
import rs.lib.mp.json.JsonUtil
import kotlinx.serialization.json.JsonElement
import core.Logger
import storage.LocaleStorage
import system.SystemContext
import yo.app.R
import yo.lib.mp.model.YoModel
import java.io.IOException
import java.io.InputStream
import java.util.Locale

class LocaleController {
    /**
     * Starts as the JVM default, so the first configuration change is compared against it.
     */
    private var locale: Locale = Locale.getDefault()

    init {
        LocaleManager.storage = LocaleStorage()
    }

    private fun applyLocale(locale: Locale) {
        val localeId = LocaleManager.buildLocaleId(locale.language, locale.country)
        val language = LocaleManager.toLanguage(localeId)
        // A language missing from SUPPORTED_LANGUAGES falls back to "en". A listed language keeps
        // its full language-and-country id.
        val supportedLocaleId = if (YoModel.SUPPORTED_LANGUAGES.indexOf(language) == -1) "en" else localeId
        LocaleManager.setLocale(supportedLocaleId)
        LocaleManager.selectLocale(supportedLocaleId)
        val context: Context = SystemContext.geti().context
        val stream = context.resources.openRawResource(R.raw.locale)
        loadLocaleStrings(stream, supportedLocaleId)
        // Stores the device Locale, not the fallback id, so later comparisons use the device
        // language even when "en" was chosen.
        this.locale = locale
        LocaleUpdates.onLocaleChanged()
    }

    fun onConfigurationChanged(newConfig: Configuration) {
        val locale = newConfig.locale
        // Only the language is compared, so a change of country alone, such as en-US to en-GB,
        // does not reload strings.
        if (locale.language != this.locale.language) {
            applyLocale(locale)
        }
    }

    fun loadLocaleStrings(stream: InputStream?, locale: String) {
        var json: JsonElement? = null
        try {
            json = JsonUtil.parse(stream)
        } catch (e: IOException) {
            Logger.report(e)
        }
        // An IOException is reported and leaves json null. In that case LocaleManager keeps its
        // current strings for this locale.
        if (json == null) {
            Logger.warn("locale was not found, locale=$locale")
            return
        }

        val jsonObject = JsonUtil.toJsonObject(json)
        LocaleManager.putStrings(locale, jsonObject)
    }
}

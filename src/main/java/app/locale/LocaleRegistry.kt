/*
 * Keeps a lazily built, fixed list of locale entries, picks one for a requested locale string and
 * applies it to the app. buildLocaleList fills the list on the first getLocales call. findLocale
 * scans that list for an exact code match, falling back to a language match and then to the first
 * entry. applyLocale loads the chosen entry's strings, switches LocaleManager and posts the
 * unit-system and time-format changes through MainThread. Each LocaleInfo also carries per-locale
 * shotNames and shotInfo maps, and getShotName falls back to a shared default table.
 */
package app.locale

import core.Logger
import core.MainThread
import locale.LocaleManager
import i18n.LocaleUpdates
import app.services.Host
import system.SystemContext
import app.time.TimeFormat
import app.time.TimeFormatManager
import units.UnitSystem
import app.util.StringUtil
import java.util.Locale

object LocaleRegistry {
    /**
     * Built once, on the first call to getLocales, and then reused. The default lazy mode is
     * synchronized, so concurrent first calls still build a single list. buildLocaleList reads
     * LocaleManager.isRtlSupported, so the value at that first access decides whether the "he" and
     * "ar" entries exist for the rest of the process.
     */
    private val localesLazy = lazy { buildLocaleList() }

    /**
     * One selectable locale. code is the key that findLocale matches. language, or code when
     * language is null, selects the string resources. country feeds the unit system, and useAmPm
     * switches applyLocale to the 12-hour pattern.
     */
    class LocaleInfo {
        @JvmField
        var code: String? = null
        @JvmField
        var language: String? = null
        @JvmField
        var country: String? = null
        @JvmField
        var useAmPm = false
        /**
         * Locale-specific overrides keyed by shot id. LinkedHashMap keeps insertion order, and
         * getShotName resolves any id missing here through defaultShotNames.
         */
        val shotNames: MutableMap<String, String> = LinkedHashMap()
        /**
         * Filled alongside shotNames in buildLocaleList, mostly under id "9". Unlike shotNames, it
         * has no default table behind it.
         */
        val shotInfo: MutableMap<String, String> = LinkedHashMap()

        /**
         * Looks up the locale's own name first, then the shared default; an id found in neither
         * map throws IllegalStateException. Example: for "da", id "1" gives its own entry, while
         * id "9" falls back to the default "New York". "ocean_sunrise" always comes from the
         * default, because no entry in buildLocaleList sets it.
         */
        fun getShotName(shotId: String): String {
            return shotNames[shotId] ?: defaultShotNames[shotId]
                ?: error("Required value was null.")
        }

        /**
         * Same effect as assigning useAmPm directly. applyLocale reads this flag together with the
         * "en_us" code check.
         */
        fun setUseAmPm(value: Boolean) {
            useAmPm = value
        }

        companion object {
            /**
             * Shared by every LocaleInfo; getShotName consults it only after the locale's own
             * shotNames has no entry for the id.
             */
            private val defaultShotNames: Map<String, String> = mapOf(
                "1" to "Oxford",
                "2" to "Oxford",
                "3" to "New York",
                "4" to "Bali",
                "5" to "Tokyo",
                "6" to "Prague",
                "7" to "Mansfield",
                "8" to "Innsbruck",
                "9" to "New York",
                "10" to "Budapest",
                "11" to "Oxford",
                "12" to "Oxford",
                "13" to "Prague",
                "ocean_sunrise" to "Atlantic Ocean"
            )
        }
    }

    /**
     * The order of this list matters. Index 0 ("en") is findLocale's last-resort result. Among
     * entries that share a language, findLocale keeps the first one unless the entry whose code
     * equals that language comes later. Entries with no language rely on their code doubling as
     * the language in applyLocale and findLocale.
     */
    private fun buildLocaleList(): ArrayList<LocaleInfo> {
        val list = ArrayList<LocaleInfo>()

        // Creates a fresh LocaleInfo, runs the block with it as receiver and appends it, so each
        // block below becomes one entry, in list order.
        fun appendLocale(block: LocaleInfo.() -> Unit) {
            list.add(LocaleInfo().apply(block))
        }

        // As the first entry, this is what findLocale returns when neither a code nor a language
        // matches.
        appendLocale {
            code = "en"
            language = "en"
            shotNames.put("1", "Oxford")
            shotNames.put("9", "London")
            shotInfo.put("9", "1717")
        }
        appendLocale {
            code = "ru"
            shotNames.put("1", "\u0415\u043a\u0430\u0442\u0435\u0440\u0438\u043d\u0431\u0443\u0440\u0433")
            shotNames.put("3", "\u041d\u044c\u044e-\u0419\u043e\u0440\u043a")
            shotNames.put("4", "\u0411\u0430\u043b\u0438")
            shotNames.put("5", "\u0422\u043e\u043a\u0438\u043e")
            shotNames.put("6", "\u041f\u0440\u0430\u0433\u0430")
            shotNames.put("7", "\u041c\u0430\u043d\u0441\u0444\u0438\u043b\u0434")
            shotNames.put("8", "\u0418\u043d\u0441\u0431\u0440\u0443\u043a")
            shotNames.put("9", "\u041c\u043e\u0441\u043a\u0432\u0430")
            shotInfo.put("10", "1080")
            shotNames.put("10", "\u0411\u0443\u0434\u0430\u043f\u0435\u0448\u0442")
            shotNames.put("11", "\u0415\u043a\u0430\u0442\u0435\u0440\u0438\u043d\u0431\u0443\u0440\u0433")
            shotNames.put("12", "\u0415\u043a\u0430\u0442\u0435\u0440\u0438\u043d\u0431\u0443\u0440\u0433")
            country = "russia"
        }
        // Shares language "en" with the first entry, so only an exact "en_us" code (for example
        // from "en-US") selects it. It then gives region "us" and the 12-hour time pattern.
        appendLocale {
            code = "en_us"
            language = "en"
            shotNames.put("1", "Harward")
            shotNames.put("4", "Hawaii")
            shotNames.put("9", "New York")
            shotInfo.put("9", "640")
            country = "us"
        }
        appendLocale {
            code = "ja"
            shotNames.put("1", "\u4eac")
            shotNames.put("4", "\u30d0\u30ea")
            shotNames.put("5", "\u6771\u4eac\u90fd")
            shotNames.put("6", "\u30d7\u30e9\u30cf")
            shotNames.put("9", "\u6771\u4eac\u90fd")
            shotInfo.put("9", "614")
        }
        // No country is set, so applyLocale passes "metric" to the unit system, while
        // setUseAmPm(true) still selects the 12-hour pattern.
        appendLocale {
            code = "en_australia"
            language = "en"
            shotNames.put("1", "Sydney")
            shotNames.put("4", "Perth")
            shotNames.put("9", "Melbourne")
            shotInfo.put("9", "1879")
            setUseAmPm(true)
        }
        appendLocale {
            code = "en_canada"
            language = "en"
            shotNames.put("1", "Osoyoos")
            shotNames.put("9", "Toronto")
            shotInfo.put("9", "1930")
        }
        // Listed before the plain "fr" entry. For a request whose language is "fr" but whose code
        // matches no entry, this entry becomes the fallback first and is replaced when "fr" is
        // reached.
        appendLocale {
            code = "fr_canada"
            language = "fr"
            shotNames.put("1", "Quebec")
            shotNames.put("9", "Montreal")
            shotInfo.put("9", "1867")
        }
        appendLocale {
            code = "de"
            shotNames.put("1", "M\u00fcnchen")
            shotNames.put("4", "Palma de Mallorca")
            shotNames.put("6", "Prag")
            shotNames.put("9", "M\u00fcnchen")
            shotInfo.put("9", "266")
            shotNames.put("8", "Hamburg")
            shotNames.put("10", "K\u00f6ln")
            shotNames.put("11", "K\u00f6ln")
            shotNames.put("12", "K\u00f6ln")
        }
        appendLocale {
            code = "fr"
            shotNames.put("1", "Bordeaux")
            shotNames.put("9", "Paris")
            shotInfo.put("9", "1061")
        }
        appendLocale {
            code = "it"
            shotNames.put("1", "Bolzano")
            shotNames.put("6", "Praga")
            shotNames.put("9", "Firenze")
            shotInfo.put("9", "445")
        }
        appendLocale {
            code = "da"
            shotNames.put("1", "K\u00f8benhavn")
            shotNames.put("6", "Prag")
        }
        appendLocale {
            code = "fi"
            shotNames.put("1", "Lappeenranta")
            shotNames.put("6", "Praha")
            shotNames.put("9", "Helsingfors")
            shotInfo.put("9", "1850")
        }
        appendLocale {
            code = "no"
            shotNames.put("1", "Troms\u00f8")
            shotNames.put("6", "Praha")
            shotNames.put("9", "Bergen")
            shotInfo.put("9", "1966")
        }
        appendLocale {
            code = "sv"
            shotNames.put("1", "Vettershaga")
            shotNames.put("6", "Prag")
            shotNames.put("9", "Stockholm")
            shotInfo.put("9", "1985")
        }
        appendLocale {
            code = "pt"
            shotNames.put("1", "T\u00f3quio")
            shotNames.put("6", "Praga")
            shotNames.put("9", "Porto")
            shotInfo.put("9", "1919")
        }
        appendLocale {
            code = "pt_br"
            language = "pt"
            shotNames.put("1", "Gramado")
            shotNames.put("4", "Bonito")
            shotNames.put("6", "Praga")
            shotNames.put("9", "Rio")
            shotInfo.put("9", "1938")
        }
        appendLocale {
            code = "nl"
            shotNames.put("1", "De Bilt")
            shotNames.put("5", "Tokio")
            shotNames.put("6", "Praag")
            shotNames.put("9", "Amsterdam")
            shotInfo.put("9", "1824")
        }
        appendLocale {
            code = "es"
            shotNames.put("1", "Huesca. Pirineo Aragon\u00e9s")
            shotNames.put("6", "Praag")
            shotNames.put("9", "Barcelona")
            shotInfo.put("9", "519")
        }
        appendLocale {
            code = "tr"
            shotNames.put("1", "\u0130stanbul")
            shotNames.put("4", "Antalya")
            shotNames.put("6", "Prag")
            shotNames.put("9", "\u0130stanbul")
            shotInfo.put("9", "955")
        }
        appendLocale {
            code = "chs"
            shotNames.put("1", "\u5317\u4eac")
            shotNames.put("4", "\u4e0a\u6d77")
            shotNames.put("6", "\u5e03\u62c9\u683c")
            shotNames.put("9", "\u5317\u4eac")
            shotInfo.put("9", "1825")
        }
        appendLocale {
            code = "ko"
            shotNames.put("1", "\uc11c\uc6b8")
            shotNames.put("6", "\ud504\ub77c\ud558")
            shotNames.put("9", "\uc11c\uc6b8")
            shotInfo.put("9", "925")
        }
        appendLocale {
            code = "el"
            shotNames.put("1", "\u0391\u03b8\u03ae\u03bd\u03b1")
            shotNames.put("4", "\u039a\u03c1\u03ae\u03c4\u03b7\u03c2")
            shotNames.put("6", "\u03a0\u03c1\u03ac\u03b3\u03b1")
            shotNames.put("9", "\u0391\u03b8\u03ae\u03bd\u03b1")
            shotInfo.put("9", "1793")
        }
        appendLocale {
            code = "cs"
            shotNames.put("1", "Karlovy Vary")
            shotNames.put("6", "Praha")
            shotNames.put("9", "Praha")
            shotInfo.put("9", "495")
        }
        appendLocale {
            code = "sk"
            shotNames.put("1", "Bratislava")
            shotNames.put("4", "Bali")
            shotNames.put("6", "Praha")
            shotNames.put("9", "Bratislava")
            shotInfo.put("9", "1773")
        }
        appendLocale {
            code = "pl"
            shotNames.put("1", "Warszawa")
            shotNames.put("4", "Bali")
            shotNames.put("6", "Krak\u00f3w")
            shotNames.put("9", "Warszawa")
            shotInfo.put("9", "914")
        }
        appendLocale {
            code = "bg"
            shotNames.put("1", "\u0421\u043e\u0444\u0438\u044f")
            shotNames.put("4", "\u0412\u0430\u0440\u043d\u0430")
            shotNames.put("6", "\u041f\u0440\u0430\u0433\u0430")
            shotNames.put("9", "\u0421\u043e\u0444\u0438\u044f")
            shotInfo.put("9", "1855")
        }
        appendLocale {
            code = "hu"
            shotNames.put("1", "Budapest")
            shotNames.put("4", "Bali")
            shotNames.put("6", "Pr\u00e1ga")
            shotNames.put("9", "Budapest")
            shotInfo.put("9", "989")
        }
        appendLocale {
            code = "uk"
            shotNames.put("1", "\u041d\u0438\u043a\u043e\u043b\u0430\u0435\u0432")
            shotNames.put("4", "\u041e\u0434\u0435\u0441\u0430")
            shotNames.put("5", "\u0422\u043e\u043a\u0456\u043e")
            shotNames.put("6", "\u041f\u0440\u0430\u0433\u0430")
            shotNames.put("7", "\u0418\u043d\u043d\u0441\u0431\u0440\u0443\u043a")
            shotNames.put("9", "\u041a\u0438\u0457\u0432")
            shotInfo.put("9", "580")
        }

        // The two right-to-left entries are appended last, and only when RTL is supported at build
        // time. Otherwise, requests for them resolve by language or to the first entry.
        if (LocaleManager.isRtlSupported) {
            appendLocale {
                code = "he"
                shotNames.put("1", "\u05e2\u05db\u05d5")
                shotNames.put("4", "\u05e0\u05d4\u05e8\u05d9\u05d4")
                shotNames.put("5", "\u05d8\u05d5\u05e7\u05d9\u05d5")
                shotNames.put("6", "\u05e4\u05e8\u05d0\u05d2")
                shotNames.put("7", "\u05d0\u05d9\u05e0\u05e1\u05d1\u05e8\u05d5\u05e7")
                shotNames.put("9", "\u05ea\u05dc \u05d0\u05d1\u05d9\u05d1-\u05d9\u05e4\u05d5")
                shotInfo.put("9", "2892")
            }
            appendLocale {
                code = "ar"
                shotNames.put("1", "\u0623\u0643\u0633\u0641\u0648\u0631\u062f")
                shotNames.put("4", "\u0634\u0631\u0645 \u0627\u0644\u0634\u064a\u062e")
                shotNames.put("5", "\u0637\u0648\u0643\u064a\u0648")
                shotNames.put("6", "\u0628\u0631\u0627\u063a")
                shotNames.put("7", "\u0627\u0646\u0633\u0628\u0631\u0648\u0643")
                shotNames.put("9", "Dubai")
                shotInfo.put("9", "1910")
            }
        }

        return list
    }

    /**
     * Sets localization to the given locale
     */
    @JvmStatic
    fun applyLocale(localeInfo: LocaleInfo) {
        // language wins over code, so "en_us" loads the "en" resources, while "ja" (no language)
        // loads "ja". An entry with neither throws IllegalStateException.
        val language = localeInfo.language ?: localeInfo.code ?: error("Required value was null.")
        val context = SystemContext.instance.context
        var resId = yo.app.R.raw.locale
        // A language missing from LocaleResources.resourceIds is logged, and the method returns
        // before anything is loaded or switched. The current strings, locale, units and time
        // format stay as they were.
        LocaleResources.resourceIds[language]?.let { id ->
            resId = id
        } ?: run {
            Logger.i("locale not found, $language")
            return
        }
        // Strings are loaded from the raw resource first; LocaleManager.setLocale and
        // LocaleUpdates.refresh run only after that, in this order.
        val inSrc = context.resources.openRawResource(resId)
        Host.instance.localeLoader.loadLocaleStrings(inSrc, language)
        LocaleManager.setLocale(language)
        LocaleUpdates.refresh()
        // Entries without a country, such as "ja" or "en_australia", pass "metric" to the unit
        // system.
        val region = localeInfo.country ?: "metric"
        // Unit system and time format are set in a task posted through MainThread, so they may not
        // yet be updated when applyLocale returns.
        MainThread.mainThread().post {
            UnitSystem.setUnitSystem(region)
            var timePattern = TimeFormat.fromPattern("H:mm:ss")
            // "en_us" and the locales with useAmPm set get the 12-hour "h" pattern; the others get
            // 24-hour "H".
            if (localeInfo.code == "en_us" || localeInfo.useAmPm) {
                timePattern = TimeFormat.fromPattern("h:mm:ss")
            }
            // A null result from fromPattern throws inside the posted task rather than in
            // applyLocale itself.
            TimeFormatManager.setTimeFormat(timePattern ?: error("Required value was null."))
        }
    }


    /**
     * Returns an exact code match if there is one, otherwise the best language match, otherwise
     * the first entry. The list always holds the "en" entry, so locales[0] exists. Hyphens become
     * underscores and the text is lowercased before comparing codes, so "en-US" becomes "en_us"
     * and matches that entry directly.
     */
    fun findLocale(locale: String): LocaleInfo {
        val code = locale.replace("-", "_")
        val user = code.lowercase(Locale.getDefault())
        // Compared with each entry's language, or with its code when language is null.
        val language = LocaleManager.getLanguage(locale)
        val locales = getLocales()
        var fallback: LocaleInfo? = null
        // Example: with language "fr" and no exact code match, "fr_canada" becomes the fallback,
        // then "fr" replaces it because its code equals the language. With language "en", the
        // first entry stays, because "en_us", "en_australia" and "en_canada" come later and their
        // codes differ from "en".
        for (i in locales.indices) {
            val item = locales[i]
            if (StringUtil.equal(item.code, user)) {
                return item
            }
            val loc = item.language ?: item.code
            // A language-only match is remembered: the first one, unless the language's own entry
            // (its code is the language) comes later.
            if (StringUtil.equal(loc, language) && (fallback == null || item.code == language)) {
                fallback = item
            }
        }
        // Nothing matched by code or language, so the first entry ("en") is returned.
        if (fallback == null) {
            fallback = locales[0]
        }
        return fallback
    }

    /**
     * Every call returns the same shared mutable list, so a caller that modifies it changes what
     * findLocale and later callers see.
     */
    fun getLocales(): ArrayList<LocaleInfo> {
        return localesLazy.value
    }
}

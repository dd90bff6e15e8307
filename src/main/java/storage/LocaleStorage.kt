package storage

/**
 * The string tables of LocaleManager, one per locale id: English source text to translated text.
 */
class LocaleStorage {
    private val tables = HashMap<String, Map<String, String>>()

    fun put(locale: String, strings: Map<String, String>) {
        // Replaces any table already kept for the locale, without merging.
        tables[locale] = strings
    }

    fun get(locale: String): Map<String, String>? = tables[locale]
}

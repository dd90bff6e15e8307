package app.locale

import yo.app.R

/** The raw string tables the app ships, by language. */
object LocaleResources {
    /**
     * Keyed by language code. A language not listed has no table here.
     */
    val resourceIds: Map<String, Int> = mapOf("en" to R.raw.locale, "ru" to R.raw.locale_ru)
}

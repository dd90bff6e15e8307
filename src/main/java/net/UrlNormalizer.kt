package net

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Writes a URL in its canonical form (lower-case scheme and host, no default port, normalised
 * escapes), so that two spellings of one address compare equal. Text that is no http(s) URL is
 * kept as it is.
 */
object UrlNormalizer {
    fun normalize(url: String): String = url.toHttpUrlOrNull()?.toString() ?: url
}

package app.http

import android.net.Uri

object UrlUtils {

    /**
     * Throws IllegalStateException when the URI has no path segment.
     */
    fun getLastPathSegment2(uri: String): String {
        val segment = Uri.parse(uri).lastPathSegment
        return checkNotNull(segment)
    }

    fun encodeValue(value: String): String {
        return Uri.encode(value)
    }

    /**
     * Any exception while decoding gives null instead of being thrown.
     */
    fun decodeBase64(value: String): ByteArray? {
        return try {
            b4.a_2.a(value)
        } catch (_: Exception) {
            null
        }
    }

}

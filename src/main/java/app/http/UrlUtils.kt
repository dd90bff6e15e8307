/*
 * Small helpers over Android's Uri and Base64 for taking a url's last path segment,
 * percent-encoding a value and decoding Base64 text.
 */
package app.http

import android.net.Uri
import android.util.Base64

object UrlUtils {

    fun getLastPathSegment(uri: String): String {
        val segment = Uri.parse(uri).lastPathSegment
        return checkNotNull(segment)
    }

    fun encodeValue(value: String): String {
        return Uri.encode(value)
    }

    fun decodeBase64(value: String): ByteArray? {
        return try {
            Base64.decode(value, Base64.DEFAULT)
        } catch (_: Exception) {
            null
        }
    }

}

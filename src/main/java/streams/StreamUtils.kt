package streams

import java.io.InputStream

/**
 * readString closes the stream through use, even when reading throws.
 */
object StreamUtils {
    /** The whole stream read as UTF-8 text; the stream is closed. */
    @JvmStatic
    fun readString(stream: InputStream): String = stream.bufferedReader().use { it.readText() }
}

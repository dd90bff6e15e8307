/*
 * Checks that a SegmentedByteString made of two arrays and a directory of segment ends and starts
 * reads, compares, hashes, hex-encodes and digests like the plain ByteString of "abcdefgh". It
 * also checks that writing a range of it into a Buffer gives the same bytes.
 */
package app.bytes

import java.security.MessageDigest
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SegmentedByteStringTest {
    // "abc" from index 2 of the first array, then "defgh": ends [3, 8], starts [2, 0]
    private val split = SegmentedByteString(
        arrayOf("..abc".toByteArray(), "defgh".toByteArray()),
        intArrayOf(3, 8, 2, 0)
    )
    private val whole = "abcdefgh".toByteArray()

    @Test
    fun readsBackItsBytesAcrossSegments() {
        assertEquals(8, split.size())
        assertArrayEquals(whole, split.toByteArray())
        assertEquals('f'.code.toByte(), split.getByte(5))
        assertTrue(split.rangeEquals(2, "cdef".toByteArray(), 0, 4))
        assertEquals(ByteString(whole), split)
        assertEquals(ByteString(whole).hashCode(), split.hashCode())
        assertEquals("6162636465666768", split.hex())
        assertEquals(ByteString(MessageDigest.getInstance("MD5").digest(whole)), split.digest("MD5"))
    }

    @Test
    fun writesARangeIntoABufferAsSharedSegments() {
        val buffer = Buffer()
        // Offset 2, count 4 is "cdef": 'c' from the first array and "def" from the second, so the
        // write crosses the boundary.
        split.write(buffer, 2, 4)
        assertEquals(4L, buffer.size)
        val out = StringBuilder()
        var segment = buffer.head!!
        // The buffer's segments form a ring starting at head, so the walk stops on coming back to
        // head.
        do {
            out.append(String(segment.data, segment.pos, segment.limit - segment.pos))
            segment = segment.next!!
        } while (segment !== buffer.head)
        assertEquals("cdef", out.toString())
    }
}

/*
 * Presents bytes spread across several arrays as one ByteString without joining them. `directory`
 * holds two halves of `segments.size` ints each: the first half gives each segment's cumulative
 * end offset in the logical string, and the second half gives where that segment's bytes start
 * inside its own array. Reads, comparisons, hashing, digests and buffer writes walk the segments
 * in order using these two halves. Text conversions such as hex, base64 and toString first copy
 * everything into one contiguous array.
 */
package app.bytes

import app.bytes.internal.segmentIndexOf
import java.security.MessageDigest
import kotlin.math.min

internal class SegmentedByteString(
    @Transient val segments: Array<ByteArray>,
    @Transient val directory: IntArray
) : ByteString(ByteString.EMPTY.data) {
    /**
     * Copies each segment's slice into one new array in order, where the slice length is this
     * segment's end offset minus the previous one. With directory [4, 7, 2, 0], segment 0 copies
     * its indices 2..5 to result 0..3 and segment 1 copies its indices 0..2 to result 4..6.
     */
    fun flatten(): ByteArray {
        val result = ByteArray(dataSize())
        val segmentCount = segments.size
        var segmentOffset = 0
        var i = 0
        while (i < segmentCount) {
            val pos = directory[segmentCount + i]
            val limit = directory[i]
            val segment = segments[i]
            val size = limit - segmentOffset
            segment.copyInto(
                destination = result,
                destinationOffset = segmentOffset,
                startIndex = pos,
                endIndex = pos + size
            )
            segmentOffset += size
            i++
        }
        return result
    }

    /**
     * Feeds each segment's slice to the digest in logical order, so the result matches hashing the
     * flattened bytes without building that copy.
     */
    override fun digest(algorithm: String): ByteString {
        val digest = MessageDigest.getInstance(algorithm)
        val segmentCount = segments.size
        var offset = 0
        for (i in 0 until segmentCount) {
            val pos = directory[segmentCount + i]
            val limit = directory[i]
            digest.update(segments[i], pos, limit - offset)
            offset = limit
        }
        return ByteString(digest.digest())
    }

    /**
     * A cached value of 0 is taken as not yet computed, so content whose hash is 0 is walked again
     * on each call. The loop applies result * 31 + byte across segments in logical order, giving
     * the same value as one contiguous pass.
     */
    override fun hashCode(): Int {
        val cached = cachedHash()
        if (cached != 0) {
            return cached
        }

        var result = 1
        val segmentCount = segments.size
        var segmentOffset = 0
        for (i in 0 until segmentCount) {
            val pos = directory[segmentCount + i]
            val limit = directory[i]
            val segment = segments[i]
            for (segmentPos in pos until pos + (limit - segmentOffset)) {
                result = result * 31 + segment[segmentPos]
            }
            segmentOffset = limit
        }
        return result.also(::setCachedHash)
    }

    override fun getByte(pos: Int): Byte {
        // Rejects positions outside 0 until the last cumulative end offset, which is the total
        // size.
        checkOffsetAndCount(directory[segments.size - 1].toLong(), pos.toLong(), 1)
        val segment = segmentIndexOf(this, pos)
        val segmentOffset = if (segment == 0) 0 else directory[segment - 1]
        val segmentPos = directory[segments.size + segment]
        // With directory [4, 7, 2, 0], pos 5 lies in segment 1, whose logical offset is 4 and
        // whose start is 0, so the byte is segments[1][5 - 4 + 0], that is segments[1][1].
        return segments[segment][pos - segmentOffset + segmentPos]
    }

    override fun rangeEquals(
        offset: Int,
        other: ByteString,
        otherOffset: Int,
        byteCount: Int
    ): Boolean {
        if (offset < 0 || offset > dataSize() - byteCount) {
            return false
        }

        var currentOffset = offset
        var otherOffset = otherOffset
        var byteCount = byteCount
        var segmentIndex = segmentIndexOf(this, offset)
        while (byteCount > 0) {
            val segmentOffset = if (segmentIndex == 0) 0 else directory[segmentIndex - 1]
            val segmentSize = directory[segmentIndex] - segmentOffset
            val segmentPos = directory[segments.size + segmentIndex]
            // Compares no further than the current segment's end. At currentOffset 2 with
            // byteCount 4 and the first segment ending at 4, two bytes are compared here and the
            // other two in the next segment, starting at that segment's start position.
            val segmentBytesToCompare = minOf(byteCount, segmentSize + segmentOffset - currentOffset)
            if (
                !other.rangeEquals(
                    otherOffset,
                    segments[segmentIndex],
                    segmentPos + (currentOffset - segmentOffset),
                    segmentBytesToCompare
                )
            ) {
                return false
            }

            otherOffset += segmentBytesToCompare
            currentOffset += segmentBytesToCompare
            byteCount -= segmentBytesToCompare
            segmentIndex++
        }

        return true
    }

    override fun rangeEquals(
        offset: Int,
        other: ByteArray,
        otherOffset: Int,
        byteCount: Int
    ): Boolean {
        // Unlike the ByteString overload, this one also checks the array bounds, because the array
        // is indexed directly.
        if (
            offset < 0 ||
            offset > dataSize() - byteCount ||
            otherOffset < 0 ||
            otherOffset > other.size - byteCount
        ) {
            return false
        }

        var currentOffset = offset
        var otherOffset = otherOffset
        var byteCount = byteCount
        var segmentIndex = segmentIndexOf(this, offset)
        while (byteCount > 0) {
            val segmentOffset = if (segmentIndex == 0) 0 else directory[segmentIndex - 1]
            val segmentSize = directory[segmentIndex] - segmentOffset
            val segmentPos = directory[segments.size + segmentIndex]
            val segmentBytesToCompare = minOf(byteCount, segmentSize + segmentOffset - currentOffset)
            if (
                !arrayRangeEquals(
                    segments[segmentIndex],
                    segmentPos + (currentOffset - segmentOffset),
                    other,
                    otherOffset,
                    segmentBytesToCompare
                )
            ) {
                return false
            }

            otherOffset += segmentBytesToCompare
            currentOffset += segmentBytesToCompare
            byteCount -= segmentBytesToCompare
            segmentIndex++
        }

        return true
    }

    override fun write(
        buffer: Buffer,
        offset: Int,
        byteCount: Int
    ) {
        // Each loop pass appends one Segment that points into the existing array at the needed
        // slice, so no bytes are copied. shared = true and owner = false mark it as a view over an
        // array the new segment does not own.
        val limit = offset + byteCount
        var pos = offset
        var index = segmentIndexOf(this, pos)

        while (pos < limit) {
            val segOffset = if (index == 0) 0 else directory[index - 1]
            val segSize = directory[index] - segOffset
            val segPos = directory[segments.size + index]
            val bytesToWriteFromThisSeg = min(limit, segOffset + segSize) - pos

            val segmentStartingPosition = segPos + (pos - segOffset)
            val seg = Segment(
                data = segments[index],
                pos = segmentStartingPosition,
                limit = segmentStartingPosition + bytesToWriteFromThisSeg,
                shared = true,
                owner = false
            )

            // Then link the new segments into the receiver
            if (buffer.head == null) {
                // An empty buffer gets a one-element circular list whose prev and next are the
                // segment itself. Otherwise the segment is pushed after the tail, which is
                // head.prev.
                seg.prev = seg
                seg.next = seg.prev
                buffer.head = seg.next
            } else {
                buffer.head!!.prev!!.push(seg)
            }

            pos += bytesToWriteFromThisSeg
            index++
        }
        // The buffer size is raised once, by the full count, after all segments are linked.
        buffer.size += byteCount
    }

    /**
     * Builds a plain ByteString over a flattened copy, so every method using it pays for a full
     * copy on each call.
     */
    private fun asByteString(): ByteString {
        return ByteString(flatten())
    }

    override fun base64(): String = asByteString().base64()

    override fun hex(): String = asByteString().hex()

    override fun equals(other: Any?): Boolean {
        // Checks identity first, then equal size, then compares the bytes through the
        // segment-walking rangeEquals.
        return other === this || other is ByteString && other.dataSize() == dataSize() &&
                rangeEquals(0, other, 0, dataSize())
    }

    override fun size() = directory[segments.size - 1]

    override fun toAsciiLowercase(): ByteString = asByteString().toAsciiLowercase()

    override fun toByteArray(): ByteArray = flatten()

    override fun toString(): String = asByteString().toString()
}

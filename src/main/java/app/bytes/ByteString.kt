package app.bytes

import java.security.MessageDigest
import okio.ByteString.Companion.toByteString

/**
 * An immutable string of bytes; SegmentedByteString holds its bytes as slices instead. okio's own ByteString can't be
 * extended outside okio (its constructor is internal, size() and getByte() are final), so this base keeps the bytes
 * itself and leaves the text forms (base64, hex, lowercase, toString) to okio.
 */
open class ByteString(val data: ByteArray) {
    // 0 means not computed yet.
    @Transient private var hashCode = 0

    open fun digest(algorithm: String): ByteString = ByteString(MessageDigest.getInstance(algorithm).digest(data))

    open fun getByte(pos: Int): Byte = data[pos]

    open fun size(): Int = data.size

    // The size of the content, also for a subclass whose bytes are not in data.
    fun dataSize(): Int = size()

    open fun base64(): String = data.toByteString().base64()

    open fun hex(): String = data.toByteString().hex()

    open fun toAsciiLowercase(): ByteString = ByteString(data.toByteString().toAsciiLowercase().toByteArray())

    open fun toByteArray(): ByteArray = data.copyOf()

    open fun rangeEquals(offset: Int, other: ByteString, otherOffset: Int, byteCount: Int): Boolean =
        other.rangeEquals(otherOffset, data, offset, byteCount)

    open fun rangeEquals(offset: Int, other: ByteArray, otherOffset: Int, byteCount: Int): Boolean =
        offset >= 0 && offset <= data.size - byteCount && otherOffset >= 0 && otherOffset <= other.size - byteCount &&
            arrayRangeEquals(data, offset, other, otherOffset, byteCount)

    /**
     * Appends bytes [offset, offset + byteCount) to the buffer as a segment that shares this string's array.
     */
    open fun write(buffer: Buffer, offset: Int, byteCount: Int) {
        val segment = Segment(data, offset, offset + byteCount, shared = true, owner = false)
        val head = buffer.head
        if (head == null) {
            segment.prev = segment
            segment.next = segment
            buffer.head = segment
        } else {
            head.prev!!.push(segment)
        }
        buffer.size += byteCount
    }

    fun cachedHash(): Int = hashCode

    fun setCachedHash(hash: Int) {
        hashCode = hash
    }

    override fun equals(other: Any?): Boolean =
        other === this || other is ByteString && other.dataSize() == dataSize() && other.rangeEquals(0, data, 0, dataSize())

    override fun hashCode(): Int {
        if (hashCode == 0) hashCode = data.contentHashCode()
        return hashCode
    }

    override fun toString(): String = data.toByteString().toString()

    companion object {
        @JvmField val EMPTY = ByteString(ByteArray(0))
    }
}

/** Throws unless [offset, offset + byteCount) lies within 0 until size. */
fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
    if (offset or byteCount < 0 || offset > size || size - offset < byteCount) {
        throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
    }
}

fun arrayRangeEquals(a: ByteArray, aOffset: Int, b: ByteArray, bOffset: Int, byteCount: Int): Boolean {
    for (i in 0 until byteCount) {
        if (a[i + aOffset] != b[i + bOffset]) return false
    }
    return true
}

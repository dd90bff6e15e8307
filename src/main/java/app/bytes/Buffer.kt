package app.bytes

/**
 * Bytes held as a circular list of segments from head, size in all. okio.Buffer keeps its segment list internal, so
 * byte strings that hand their arrays over as segments write into this one.
 */
class Buffer {
    var head: Segment? = null
    var size: Long = 0L
}

/**
 * Bytes [pos, limit) of data. shared: another holder may read the array too; owner: this segment may write into it.
 */
class Segment(val data: ByteArray, val pos: Int, val limit: Int, val shared: Boolean, val owner: Boolean) {
    var next: Segment? = null
    var prev: Segment? = null

    /** Links segment in right after this one and returns it. */
    fun push(segment: Segment): Segment {
        segment.prev = this
        segment.next = next
        next!!.prev = segment
        next = segment
        return segment
    }
}

package app.bytes.internal

import app.bytes.SegmentedByteString

/** The index of the segment that holds byte pos: the first whose cumulative end offset is past pos. */
internal fun segmentIndexOf(byteString: SegmentedByteString, pos: Int): Int {
    val i = byteString.directory.binarySearch(pos + 1, 0, byteString.segments.size)
    return if (i >= 0) i else i.inv()
}

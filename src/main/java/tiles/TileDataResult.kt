/*
 * Holds the result of loading one tile's bytes along with its TileParams. toString reports success
 * and whether any non-empty data arrived.
 */
package tiles

import tile.TileParams

abstract class TileDataResult(val tileParams: TileParams) : DataResult<ByteArray>() {
    override fun toString(): String {
        val byteArray: ByteArray? = getData()
        val hasData = byteArray != null && byteArray.isNotEmpty()
        return "$tileParams, success=${isSuccess()}, hasData=$hasData"
    }
}

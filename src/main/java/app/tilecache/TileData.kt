/*
 * Holds one tile's params, load state and bytes, plus creation and last-access timestamps that
 * start at zero and are not set here. The secondary constructor marks the data as already loaded,
 * and the is* properties compare state by identity.
 */
package app.tilecache

import tile.TileParams

class TileData(params: TileParams, state: TileState, data: ByteArray) {

    @JvmField
    var params: TileParams

    @JvmField
    var state: TileState

    @JvmField
    var data: ByteArray

    @JvmField
    var createdTime: Long = 0

    @JvmField
    var lastAccessTime: Long = 0

    constructor(tileParams: TileParams, data: ByteArray) : this(
        tileParams,
        TileState.STATE_LOADED,
        data
    )

    init {
        this.params = params
        this.data = data
        this.state = TileState.STATE_DEFAULT
        this.state = state
    }

    val isLoaded: Boolean
        get() = state === TileState.STATE_LOADED

    val isLoading: Boolean
        get() = state === TileState.STATE_LOADING

    val isError: Boolean
        get() = state === TileState.STATE_ERROR

    override fun toString(): String {
        return "param=$params,state=$state,size=${data.size}"
    }

    companion object {
        /**
         * A mutable value shared by every TileData; nothing in this class reads it.
         */
        @JvmField
        var maxEntries: Int = 256
    }
}

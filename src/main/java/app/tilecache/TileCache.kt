package app.tilecache

import tile.TileParams

/** Tiles kept once loaded, found again by their params. */
interface TileCache {
    fun put(tileData: TileData)
    fun remove(tileParams: TileParams)
    /**
     * Null when no tile was put under these params, or it has since been removed.
     */
    fun get(params: TileParams): TileData?
}

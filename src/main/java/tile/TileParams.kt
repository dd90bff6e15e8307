package tile

/** One map tile: its column x, row y and zoom z, the time it shows, and its layer. */
data class TileParams(val x: Int, val y: Int, val z: Int, val time: Long, val layer: Layer) {
    /** A layer of tiles (e.g. radar precipitation) served by one source. */
    data class Layer(val id: String, val source: Source)

    /**
     * A data class: equal ids make equal sources, and so equal tiles.
     */
    data class Source(val id: String)
}

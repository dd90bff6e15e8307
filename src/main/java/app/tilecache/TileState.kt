/*
 * The four states of a tile: default, loading, loaded or error.
 */
package app.tilecache

enum class TileState {
    STATE_DEFAULT,
    STATE_LOADING,
    STATE_LOADED,
    STATE_ERROR
}

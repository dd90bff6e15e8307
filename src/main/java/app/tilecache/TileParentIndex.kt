/*
 * Records parent-to-children links between tiles, storing both the child list and the parent
 * object under a string key built from the parent's params. Every public method is synchronized on
 * the instance, so all map access goes through that one lock.
 */
package app.tilecache

import tile.TileParams

class TileParentIndex {

    private val childrenByKey: MutableMap<String, ArrayList<TileParams>> = HashMap()
    private val parentByKey: MutableMap<String, TileParams> = HashMap() // param that key refers to


    @Synchronized
    fun findParent(child: TileParams?): TileParams? {
        var result: TileParams? = null
        for (key in childrenByKey.keys) {
            val children = childrenByKey[key]
            if (children!!.contains(child)) {
                result = parentByKey[key]
                break
            }
        }

        return result
    }

    @Synchronized
    fun addChild(parent: TileParams, child: TileParams) {
        val key = buildKey(parent)
        // A new list is made when the parent has none yet, and the put below stores it.
        val children = childrenByKey[key] ?: ArrayList()
        if (children.contains(child)) {
            // already have it saved
            return
        }

        children.add(child)
        childrenByKey.put(key, children)
        // Replaces any parent stored under the same key with this latest parent object.
        parentByKey.put(key, parent)
    }

    @Synchronized
    fun removeParent(parent: TileParams) {
        val key = buildKey(parent)
        childrenByKey.remove(key)
        parentByKey.remove(key)
    }

    @Synchronized
    fun getChildren(parent: TileParams): MutableList<TileParams>? {
        val key = buildKey(parent)
        return childrenByKey.get(key)
    }

    companion object {
        /**
         * Leaves out the layer source id, so parents that differ only in source share one key.
         */
        private fun buildKey(tileParams: TileParams): String =
            "x=" + tileParams.x +
                    ",y=" + tileParams.y +
                    ",z=" + tileParams.z +
                    ",time=" + tileParams.time +
                    ",layer=" + tileParams.layer.id
    }
}

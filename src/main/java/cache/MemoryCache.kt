package cache

/** A map held in memory that many threads may share. */
class MemoryCache<K, V> {
    private val map = LinkedHashMap<K, V>()

    @Synchronized
    fun put(key: K, value: V) {
        map[key] = value
    }

    @Synchronized
    fun get(key: K): V? = map[key]

    @Synchronized
    fun remove(key: K): V? = map.remove(key)

    @Synchronized
    fun size(): Int = map.size

    @Synchronized
    fun clear() {
        map.clear()
    }

    /** A copy of the keys, in the order they were first put. */
    @Synchronized
    fun keys(): Set<K> = LinkedHashSet(map.keys)
}

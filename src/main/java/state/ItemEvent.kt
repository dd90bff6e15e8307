package state

/** A change of one item of a shown list: changed in place, or removed, at index. */
class ItemEvent<T> private constructor(val removed: Boolean, val index: Int, val item: T) {
    /**
     * The only ways to build one, so removed always matches the factory used.
     */
    companion object {
        fun <T> changed(index: Int, item: T): ItemEvent<T> = ItemEvent(false, index, item)

        fun <T> removed(index: Int, item: T): ItemEvent<T> = ItemEvent(true, index, item)
    }
}

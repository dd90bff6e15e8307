package state

/** A change of the item at [index] of a list: changed in place, or removed. */
class ItemEvent<T> private constructor(val index: Int, val item: T, val isRemoved: Boolean) {
    companion object {
        fun <T> changed(index: Int, item: T) = ItemEvent(index, item, false)
        fun <T> removed(index: Int, item: T) = ItemEvent(index, item, true)
    }
}

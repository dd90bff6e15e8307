/*
 * Holds a menu entry's id, type, label and title, plus mutable display options such as emoji,
 * separator, highlight and colours. The secondary constructor uses type 0, and createSeparator
 * builds type 1.
 */
package app.menu

class MenuItem(@JvmField var id: String, @JvmField var type: Int, @JvmField var label: String?, @JvmField var title: String?) {
    @JvmField
    var separatorBefore = false
    @JvmField
    var emoji: String? = null
    @JvmField
    var subtitle: String? = null
    /**
     * Both stay -1 unless set.
     */
    var startTime: Long = -1
    var endTime: Long = -1
    /** The ARGB colours a highlighted item's background runs from and to; -1 for none. */
    var startColor: Long = -1
    var endColor: Long = -1

    constructor(id: String, label: String?, title: String?) : this(id, 0, label, title)

    override fun toString(): String {
        return "item id=" + id
    }

    @JvmField
    var highlighted = false
    var key: String? = null

    companion object {
        fun createSeparator(): MenuItem {
            // A separator has an empty id and no label. Only its type marks it, since its title is
            // a fixed placeholder.
            val item = MenuItem("", null, "separator")
            item.type = 1
            return item
        }
    }
}

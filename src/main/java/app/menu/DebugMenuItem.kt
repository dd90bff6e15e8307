/*
 * Pairs a display name, which toString returns, with an action id.
 */
package app.menu

class DebugMenuItem(private var name: String, @JvmField var id: String) {
    override fun toString(): String {
        return name
    }
}

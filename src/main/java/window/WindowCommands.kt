package window

/** The commands a developer gives the window from its debug panel. */
class WindowCommands(private val win: BaseWindow) {
    /** Hides the controls shown over the landscape, so it is seen alone, or shows them again. */
    fun getToggleOverlay(): () -> Unit = {
        win.getUiController()?.let { it.isVisible = !it.isVisible }
    }
}

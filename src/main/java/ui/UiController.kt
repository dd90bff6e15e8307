package ui

/** Shows a window's controls and keeps them up to date. */
abstract class UiController {
    /** The controls show over the landscape. */
    abstract var isVisible: Boolean

    abstract fun dispose()
}

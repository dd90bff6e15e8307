package ui

/** Shows a window's controls and keeps them up to date. */
abstract class UiController {
    abstract fun dispose()
}

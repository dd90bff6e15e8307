package controller

/** Runs the screens shown inside a window. */
open class ScreenController {
    /** Handles the back key inside the window; false when there is nothing to go back from. */
    open fun handleBack(): Boolean = false
}

package checks

/** Checks of the app's own state: a failed check is a fault in the code. */
object Checks {
    @JvmStatic
    fun checkFalse(value: Boolean, message: String) {
        // Each check throws IllegalStateException with the message when it fails.
        kotlin.check(!value) { message }
    }

    @JvmStatic
    fun check(value: Boolean, message: String) {
        kotlin.check(value) { message }
    }

    @JvmStatic
    fun assertNull(value: Any?, message: String) {
        kotlin.check(value == null) { message }
    }
}

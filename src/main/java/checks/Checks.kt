package checks

/** Checks of the app's own state: a failed check is a fault in the code. */
object Checks {
    @JvmStatic
    fun checkFalse(value: Boolean, message: String) {
        check(!value) { message }
    }
}

package consent

import rs.lib.mp.task.Task2

/** Asks the user's consent to personalised ads before ads are loaded. */
interface GdprController {
    fun prepare()

    /**
     * The task that asks the user; loading ads waits for it to finish.
     */
    fun createConsentTask(): Task2

    /** The user is to be asked before ads are personalised. */
    fun isConsentRequired(): Boolean
}

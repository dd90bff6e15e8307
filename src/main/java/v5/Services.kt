package v5

/** The app's per-screen services; none holds state between screens in this build, so reset() has nothing to drop. */
class Services {
    fun reset() {
    }

    companion object {
        /**
         * Eager and shared; every get() returns this one instance.
         */
        private val instance = Services()

        @JvmStatic
        fun get(): Services = instance
    }
}

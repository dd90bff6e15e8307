package runtime

/** Flags of this run of the app: [isAutoUpdateDisabled] keeps every location's weather from updating itself. */
object RuntimeFlags {
    /**
     * Java callers get a static getter and setter on RuntimeFlags.
     */
    @JvmStatic
    var isAutoUpdateDisabled = false
}

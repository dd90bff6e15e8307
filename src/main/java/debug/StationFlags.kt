package debug

/** The station landscape's debug flags switch: on until a promo script turns it off; nothing else reads it here. */
object StationFlags {
    /**
     * Starts on; only a promo script clears it, and nothing here reads it.
     */
    var enabled = true
}

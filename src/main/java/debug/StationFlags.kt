package debug

/** The station landscape's flags: shown until a promo script turns them off. */
object StationFlags {
    var enabled = true
}

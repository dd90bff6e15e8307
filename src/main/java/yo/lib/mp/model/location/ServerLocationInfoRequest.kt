package yo.lib.mp.model.location

/**
 * A request for the server's info of a location: by id, by coordinates, or, with neither, the
 * location the server finds for the caller's network address.
 */
class ServerLocationInfoRequest private constructor(val locationId: String?, val latitude: Float?, val longitude: Float?) {
    /**
     * The private constructor keeps id and coordinates from being set together.
     */
    constructor() : this(null, null, null)
    constructor(locationId: String) : this(locationId, null, null)
    /**
     * Coordinates come as a pair, never one alone.
     */
    constructor(latitude: Float, longitude: Float) : this(null, latitude, longitude)

    /** Sent while the app is in the background. */
    var isBackground = false
    /** What asked for it, for the server's statistics. */
    @JvmField
    var clientItem: String? = null
}

package yo.lib.mp.model.landscape

/** What the app knows of a landscape. */
class LandscapeInfo(val id: String) {
    /** It came with the latest showcase. */
    var isNew = false
    /** The user was told of it. */
    var isNotified = false
}

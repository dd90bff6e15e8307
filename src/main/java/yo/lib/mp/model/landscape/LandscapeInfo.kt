package yo.lib.mp.model.landscape

/** What the app knows of a landscape. */
class LandscapeInfo(val id: String) {
    /** It came with the latest showcase. */
    var isNew = false
    /** The user was told of it. */
    var isNotified = false
    /** The landscape's manifest: empty (no type, no surprises) until its files are read. */
    var manifest = LandscapeManifest(null, null)
    /** [manifest] was read from the landscape's files. */
    var hasManifest = false
}

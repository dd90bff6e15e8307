package yo.lib.mp.model.landscape

/** What the app knows of a landscape. */
class LandscapeInfo(val id: String) {
    /** It came with the latest showcase. */
    var isNew = false
    /** The user was told of it. */
    var isNotified = false
    /** What the landscape tells of itself once it is loaded; null before. */
    var manifest: LandscapeManifest? = null
}

class LandscapeManifest(val name: String?)

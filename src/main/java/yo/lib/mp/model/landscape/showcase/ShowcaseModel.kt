package yo.lib.mp.model.landscape.showcase

/** The landscape showcase: groups of landscapes the server offers. It is loaded once read from the database. */
class ShowcaseModel(val version: Int, val groups: List<GroupModel>, val isLoaded: Boolean)

/** A group of the showcase: as the server gives it, and what the app keeps of it. */
class GroupModel(@JvmField val serverModel: ServerGroupModel, val localModel: LocalGroupModel) {
    /**
     * Is the server's id, the key merge matches kept groups by.
     */
    val groupId: Int
        get() = serverModel.id
}

class ServerGroupModel(@JvmField val id: Int, @JvmField val landscapes: List<ServerLandscapeModel>)

/**
 * The server's number, not the app-wide landscape id; resolvePhotoLandscapeId turns it into that.
 */
class ServerLandscapeModel(@JvmField val id: Int)

class LocalGroupModel {
    /** The group came with the latest showcase. */
    @JvmField
    var isNew = false
    /** The user was told of it. */
    @JvmField
    var isNotified = false
}

package server

import yo.lib.mp.model.YoModel

/** The addresses of the comments server, under the app's root domain. */
object ServerUrls {
    fun comments(action: String): String = "http://comments." + YoModel.rootDomain + "/comments/" + action

    /**
     * Built on each access, so a changed rootDomain applies at once.
     */
    val commentersUrl: String
        get() = comments("commenters")

    val unblockUrl: String
        get() = comments("unblock")
}

package server

import yo.lib.mp.model.YoModel

/** The comments server's addresses, under the app's root domain. */
object ServerUrls {
    private val commentsServerUrl: String
        get() = "http://comments.${YoModel.rootDomain}"

    val commentersUrl: String
        get() = "$commentsServerUrl/commenters/blocked"

    val unblockUrl: String
        get() = "$commentsServerUrl/commenters/unblock"
}

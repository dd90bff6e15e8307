package yo.lib.mp.model.landscape

import yo.lib.mp.model.YoModel
import java.net.URLEncoder

/** The landscape server: every request carries [defaultParams]. */
object LandscapeServer {
    var defaultParams: Map<String, String?> = emptyMap()
        private set

    /** The folder the landscapes downloaded from the server are kept in. */
    val cachePath: String
        get() = java.io.File(app.services.Host.getInstance().context.cacheDir, "landscapes").path

    val serverUrl: String
        get() = "http://landscape." + YoModel.rootDomain

    fun setDefaultParams(params: Map<String, String?>) {
        defaultParams = params
    }

    /** The url of [path] with the default params; a null value is sent as a bare key. */
    fun buildUrl(path: String): String = "$serverUrl/$path?" + defaultParams.entries.joinToString("&") { (k, v) ->
        if (v == null) k else k + "=" + URLEncoder.encode(v, "UTF-8")
    }

    /** The id of the photo landscape that the server knows by [serverId]: its page on the server. */
    @JvmStatic
    fun resolvePhotoLandscapeId(serverId: String): String = "$serverUrl/l/$serverId"

    /** A landscape kept on the landscape server: its id is its page's URL (resolvePhotoLandscapeId). */
    fun isLandscapeUrl(landscapeId: String): Boolean = landscapeId.startsWith("http://") || landscapeId.startsWith("https://")

    /** The short id of a landscape: the number of a server landscape's URL (".../l/634"), else the id itself. */
    fun getShortId(landscapeId: String): String = landscapeId.substringAfterLast("/l/")
}

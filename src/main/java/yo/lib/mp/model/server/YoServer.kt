package yo.lib.mp.model.server

import yo.lib.mp.model.YoModel
import java.net.URLEncoder

/**
 * The app's weather and location servers: hosts named `<server name>.<root domain>`, asked with
 * the protocol version, the common params and the client id.
 */
object YoServer {
    var version = 2
    val params: MutableMap<String, String?> = LinkedHashMap()
    private var serverName = ""
    private var locationServerName = ""
    private var clientId = ""

    fun instantiate(serverName: String, clientId: String) {
        this.serverName = serverName
        this.clientId = clientId
    }

    fun setLocationServerName(name: String) {
        locationServerName = name
    }

    fun getClientId(): String = clientId

    fun getServerName(): String = serverName

    fun getServerUrl(): String = "http://$serverName.${YoModel.rootDomain}"

    fun getLocationServerUrl(): String = "http://$locationServerName.${YoModel.rootDomain}"

    /** The url of a request for [path] with [query] and the common params; a null value is sent as a bare key. */
    fun buildUrl(serverUrl: String, path: String, query: Map<String, String>): String {
        val all = LinkedHashMap<String, String?>(query)
        all["v"] = version.toString()
        all.putAll(params)
        all["cid"] = clientId
        return "$serverUrl/$path?" + all.entries.joinToString("&") { (k, v) -> if (v == null) k else k + "=" + URLEncoder.encode(v, "UTF-8") }
    }
}

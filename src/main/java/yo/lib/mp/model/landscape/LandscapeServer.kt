package yo.lib.mp.model.landscape

/** The landscape server: every request carries [defaultParams]. */
object LandscapeServer {
    var defaultParams: Map<String, String?> = emptyMap()
        private set

    fun setDefaultParams(params: Map<String, String?>) {
        defaultParams = params
    }

    /** The short id of a landscape: the number of a server landscape's URL (".../l/634"), else the id itself. */
    fun getShortId(landscapeId: String): String = landscapeId.substringAfterLast("/l/")
}

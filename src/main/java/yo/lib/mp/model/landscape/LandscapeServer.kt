package yo.lib.mp.model.landscape

/** The landscape server: every request carries [defaultParams]. */
object LandscapeServer {
    var defaultParams: Map<String, String?> = emptyMap()
        private set

    fun setDefaultParams(params: Map<String, String?>) {
        defaultParams = params
    }
}

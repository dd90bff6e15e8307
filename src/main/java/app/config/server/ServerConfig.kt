package app.config.server

object ServerConfig {
    private var baseUrl: String? = null
    var login: String? = null
        private set
    var password: String? = null
        private set

    /**
     * All three values are replaced together; baseUrl has no public getter.
     */
    fun setCredentials(baseUrl: String, login: String, password: String) {
        this.baseUrl = baseUrl
        this.login = login
        this.password = password
    }
}

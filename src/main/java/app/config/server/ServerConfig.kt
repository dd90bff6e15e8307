/*
 * Holds the server base URL, login and password as process-wide state that other code can read but
 * can only change through setCredentials.
 */
package app.config.server

object ServerConfig {
    var baseUrl: String? = null
        private set
    var login: String? = null
        private set
    var password: String? = null
        private set

    /**
     * All three values are replaced together.
     */
    fun setCredentials(baseUrl: String, login: String, password: String) {
        this.baseUrl = baseUrl
        this.login = login
        this.password = password
    }
}

/*
 * Abstract request task that carries a request body text and keeps a nullable result string.
 */
package app.http

abstract class HttpBodyTask(url: String, val text: String) : HttpRequestTask(url) {
    var result: String? = null
}

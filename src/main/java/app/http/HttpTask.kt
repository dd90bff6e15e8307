/*
 * Abstract request task that adds only a nullable text field to the base request state.
 */
package app.http

abstract class HttpTask(url: String) : HttpRequestTask(url) {
    var text: String? = null
}

/*
 * Abstract base for url request tasks, holding a manual flag, the response text, a caught
 * exception and a headers map.
 */
package app.http

import rs.lib.mp.task.Task2

abstract class HttpRequestTask(val url: String) : Task2() {
    var manual: Boolean = false
    var response: String? = null
    var exception: Exception? = null
    var headers: Map<String, String> = emptyMap()
}

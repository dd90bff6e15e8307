/*
 * Maps each request kind to its concrete task class and returns it typed as the abstract base, so
 * callers depend only on DownloadTask, HttpTask or HttpBodyTask.
 */
package app.http

object RequestTaskFactory {
    fun createTextLoadTask(url: String): HttpTask = HttpGetTextTask(url)
    fun createTextPostTask(url: String, text: String): HttpBodyTask = HttpPostTextTask(url, text)
    fun createDownloadTask(url: String, destinationPath: String): DownloadTask =
        HttpFileDownloadTask(url, destinationPath)
}

/*
 * Holds one shared OkHttpClient; setClient must run before getClient, because reading the unset
 * lateinit field throws.
 */
package app.http

import okhttp3.OkHttpClient

object HttpClientHolder {
    private lateinit var client: OkHttpClient

    @JvmStatic
    fun getClient(): OkHttpClient = client

    @JvmStatic
    fun setClient(client: OkHttpClient) {
        this.client = client
    }
}

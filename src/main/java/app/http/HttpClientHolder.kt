package app.http

import c4.b0_2

object HttpClientHolder {
    @JvmStatic
    lateinit var client: b0_2
}

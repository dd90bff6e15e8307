/*
 * Builds a Retrofit service over the shared OkHttp client, with a kotlinx JSON converter that
 * encodes defaults and ignores unknown keys. authenticate returns an override's data if one is
 * set; otherwise it runs a blocking call and parses the body into AuthenticationData, or returns
 * null. getTile runs a blocking tile call and logs its URL and response code. It returns the body
 * bytes on success, an empty array on HTTP 400 and null on other failures.
 */
package rallelix

import app.http.HttpClientHolder
import java.io.IOException
import java.nio.charset.Charset
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import core.Logger
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import rs.lib.mp.json.JsonUtil
import yo.lib.mp.model.radar.AuthenticationData

/**
 * Wraps the Rallelix tile and auth endpoints behind a Retrofit service that shares the app-wide
 * OkHttp client.
 */
class RallelixRetrofitWebClient(baseUrl: String) {
    private val webService: RallelixWebService

    init {
        val json = Json(builderAction = JsonConfigurator::configure)
        val mediaType = "application/json".toMediaType()
        val okHttpClient =
            HttpClientHolder.getClient() ?: throw IllegalStateException("Required value was null.")
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(json.asConverterFactory(mediaType))
            .client(okHttpClient)
            .build()

        webService = retrofit.create(RallelixWebService::class.java)
    }

    /**
     * When non-null, authenticate returns this provider's data and sends no request.
     */
    private var authOverride: AuthDataProvider? = null


    @Throws(IOException::class)
    fun authenticate(login: String, password: String): AuthenticationData? {
        val override = authOverride
        if (override != null) {
            return override.getAuthData()
        }
        val call = webService.authenticate(login, password)
            ?: throw IllegalStateException("Required value was null.")
        // execute runs on the calling thread and throws IOException on transport failures, which
        // @Throws passes on to callers.
        val response = call.execute()
        Logger.d("RallelixRetrofitWebClient", "authenticate: resp code=${response.code()}")

        // Retrofit gives a null body for non-2xx responses, so a rejected login returns null
        // rather than throwing.
        val body = response.body() ?: return null
        // bytes() reads and consumes the body, so it can be read only once.
        val json = String(body.bytes(), Charset.forName("utf-8"))
        val root = JsonUtil.parse(json) ?: return null

        return AuthenticationData.parseJson(root)
    }

    @Throws(IOException::class)
    fun getTile(
        z: Int,
        x: Int,
        y: Int,
        requestTimeString: String,
        id: Int,
        authHeaderValue: String
    ): ByteArray? {
        val call = webService.getTile(z, x, y, requestTimeString, id, authHeaderValue)
            ?: throw IllegalStateException("Required value was null.")
        Logger.d("YoRadar::RallelixWebClient", "getTile: ${call.request().url}")
        val response = call.execute()
        val meta = "x=$x, y=$y, z=$z, id=$id  $requestTimeString"
        Logger.d("YoRadar::RallelixWebClient", "getTile: resp code=${response.code()} for $meta")

        val body = response.body()
        // The order sets the result: a successful response with a body gives its bytes, 400 gives
        // an empty array, and any other code gives null.
        if (response.isSuccessful && body != null) return body.bytes()
        if (response.code() == 400) return handleTileError(call.request(), response)

        val errorBody = response.errorBody()
        Logger.d("YoRadar::RallelixWebClient", "getTile: error=${errorBody ?: ""}")

        return null
    }

    @Throws(IOException::class)
    private fun handleTileError(request: Request, response: Response<ResponseBody>): ByteArray {
        // Every path returns an empty array. An "Invalid date format" message in the error body is
        // only logged and reported, not treated differently.
        if (response.code() == 400) {
            val errorBody = response.errorBody()
            // get raw body from error body and convert to string
            if (errorBody != null) {
                val rawBody = decodeUtf8(errorBody.bytes())
                if (rawBody != null && rawBody.contains("Invalid date format")) {
                    Logger.i("RallelixRetrofitWebClient", "handleTileErrorResponse: url=${request.url}, $rawBody")
                    Logger.report(IllegalArgumentException(rawBody))
                    return byteArrayOf()
                }
            }
        }
        return byteArrayOf()
    }

    private fun decodeUtf8(bytes: ByteArray): String? {
        return try {
            String(bytes, Charsets.UTF_8)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Passing null clears the override, so later authenticate calls go back to the network.
     */
    fun setAuthOverride(callback: AuthDataProvider?) {
        authOverride = callback
    }

    private object JsonConfigurator {
        fun configure(builder: JsonBuilder) {
            builder.encodeDefaults = true
            builder.ignoreUnknownKeys = true
        }
    }

}

package rallelix

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The radar tile server: a login that gives a bearer token, and the tiles of a radar layer. */
interface RallelixWebService {
    /**
     * login and password go as form fields. For tiles, authHeader is sent as given, so the caller
     * includes the scheme before the token.
     */
    @FormUrlEncoded
    @POST("radar/auth")
    fun authenticate(@Field("login") login: String, @Field("password") password: String): Call<ResponseBody>?

    @GET("radar/tiles/{z}/{x}/{y}")
    fun getTile(
        @Path("z") z: Int,
        @Path("x") x: Int,
        @Path("y") y: Int,
        @Query("time") time: String,
        @Query("id") id: Int,
        @Header("Authorization") authHeader: String
    ): Call<ResponseBody>?
}

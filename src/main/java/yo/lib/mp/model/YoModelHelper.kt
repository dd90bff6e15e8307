/*
 * Sets up shared networking and opens the store rating page. initNetworking builds an OkHttp
 * client, stores it in HttpClientHolder and passes radar server credentials from YoModel's remote
 * config to ServerConfig. The rating page falls back to a fixed Play Store web link when no app
 * handles the store URI.
 */
package yo.lib.mp.model

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import app.config.server.ServerConfig
import androidx.core.content.ContextCompat
import config.ConfigDefaultsLocator
import system.SystemContext
import core.Logger
import okhttp3.OkHttpClient
import app.http.HttpClientFactory
import app.http.HttpClientHolder
import xmlconfig.XmlConfigLocator
import yo.lib.mp.model.mp.R

object YoModelHelper {
    /**
     * Created from the application context when the object is first used; YoModel's LoadTask
     * passes it to RemoteConfigLoadTask.
     */
    val remoteConfigDefaultsXmlLocator: ConfigDefaultsLocator = XmlConfigLocator(SystemContext.instance.applicationContext(), R.xml.remote_config_defaults)

    private fun buildOkHttpClient(): OkHttpClient {
        // On API 21 and below, a missing INTERNET permission is only logged, and the client is
        // still built.
        if (Build.VERSION.SDK_INT <= 21) {
            val hasInternetPermission = ContextCompat.checkSelfPermission(SystemContext.instance.currentContext(), "android.permission.INTERNET") == PackageManager.PERMISSION_GRANTED
            if (!hasInternetPermission) {
                Logger.instance.logException(IllegalStateException("Internet permission missing"))
            }
        }
        return HttpClientFactory.create(false).build()
    }

    @JvmStatic
    fun openStoreRatePage(activity: Activity) {
        val productUri = StoreUtil.getProductRatePageUrl()
        var intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(productUri)
        try {
            activity.startActivity(intent)
        } catch (error: ActivityNotFoundException) {
            intent = Intent(Intent.ACTION_VIEW)
            val redirectUri = "https://play.google.com/store/apps/details?id=yo.app&referrer=utm_source%3Dyowindow_free"
            intent.data = Uri.parse(redirectUri)
            activity.startActivity(intent)
        }
    }

    /**
     * Installs the client before setting credentials. A missing login or password becomes an empty
     * string.
     */
    fun initNetworking() {
        val client = buildOkHttpClient()
        HttpClientHolder.setClient(client)
        val config = YoModel.remoteConfig
        ServerConfig.setCredentials(config.getRallelixRadarBaseUrl(), config.getString("rallelix_login") ?: "", config.getString("rallelix_password") ?: "")
    }
}

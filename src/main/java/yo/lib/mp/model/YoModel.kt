/*
 * Central singleton that owns the app's managers, repositories, store and edition flags, and the
 * shared load sequence. load() and buildAsyncAccess() both go through requestAccess(), which
 * returns the single LoadTask. LoadTask first logs the launch count. It then adds the location,
 * landscape, locale, options and remote config loads, and ends with a step that runs first-launch
 * setup, networking and server selection. The store-gated properties only compare the store field,
 * so changing store alters their results at once.
 */
package yo.lib.mp.model

import config.InstallInfo
import config.Settings
import core.AccessController
import core.Analytics
import core.AsyncAccessTask
import v5.BuildFlags
import core.DebugLog
import core.RemoteConfigSources
import locale.LocaleManager
import kotlin.collections.toMap
import random.RandomSource
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.FunctionTask
import units.UnitSystem
import yo.lib.mp.model.appdata.AppdataRepository
import yo.lib.mp.model.billing.BillingModel
import yo.lib.mp.model.landscape.LandscapeRepository
import yo.lib.mp.model.landscape.LandscapeServer
import yo.lib.mp.model.landscape.showcase.LandscapeShowcaseRepository
import yo.lib.mp.model.location.LocationManager
import yo.lib.mp.model.options.DebugOptions
import yo.lib.mp.model.options.GeneralOptions
import yo.lib.mp.model.options.GeneralSettings
import yo.lib.mp.model.options.Options
import yo.lib.mp.model.radar.YoRadar
import yo.lib.mp.model.server.YoServer
import yo.lib.mp.model.weather.MomentWeather

object YoModel {
    const val SERVER_NAME1 = "android1"
    const val SERVER_NAME2 = "android2"
    const val SERVER_NAME3 = "android3"
    const val SERVER_NAME4 = "android4"
    const val LOCATION_SERVER_NAME1 = "location1"
    const val LOCATION_SERVER_NAME2 = "location2"
    const val SERVER_CLIENT_ID = "android"
    const val BETA_SERVER_NAME = "beta"
    const val LOCATION_BETA_SERVER_NAME = "beta-location"
    /**
     * Set by LoadTask.doInit only if not already assigned, so reading it before loading has run
     * throws UninitializedPropertyAccessException.
     */
    lateinit var options: Options
    @JvmStatic
    val settings: Settings = Settings.instance
    @JvmField
    var remoteConfig = YoRemoteConfig(RemoteConfigSources.Default())
    val locationManager = LocationManager()
    val landscapeManager = LandscapeManager()
    val licenseManager = LicenseManager()
    @JvmField
    val landscapeRepo = LandscapeRepository()
    val showcaseRepo = LandscapeShowcaseRepository()
    val appdataRepo = AppdataRepository()
    @JvmField
    val billingModel = BillingModel()
    val radar = YoRadar()
    @JvmField
    val ad = YoAdvertising()
    @JvmField
    var edition = Edition.UNLIMITED
    @JvmField
    var store: Store = Store.PLAY_STORE
    @JvmField
    val SUPPORTED_LANGUAGES: Array<String> = arrayOf("en", "es", "ar", "fa", "bg", "id", "bs", "ca", "et", "eu", "nl", "de", "sk", "cs", "da", "fr", "pl", "hu", "sv", "it", "no", "tr", "hr", "sr", "mk", "sl", "ru", "uk", "ro", "pt", "fi", "sq", "lv", "el", "ja", "ko", "chs", "cht", "vi", "be", "he", "hy")

    @JvmField
    var debugWeather: MomentWeather? = null
    const val ORIGINAL_ROOT_DOMAIN: String = "skyapp.example"

    @JvmField
    var debugSeasonId: String? = null
    @JvmField
    var avoidStoreLinking: Boolean = false
    /**
     * One shared instance: requestAccess() returns it and load() starts it only once.
     */
    var loadTask = LoadTask()

    @JvmStatic
    fun buildAsyncAccess(): AsyncAccessTask {
        val asyncLoadLock = CompositeTask()
        asyncLoadLock.add(requestAccess())
        return AsyncAccessTask(asyncLoadLock)
    }

    @JvmStatic
    val areWidgetsAvailable: Boolean
        get() = store != Store.SBER && store != Store.AMAZON

    // User override wins, then a non-default server setting, then remote config.
    @JvmStatic
    val rootDomain: String
        get() {
            // Example: no user override and a server setting equal to ORIGINAL_ROOT_DOMAIN leaves
            // override null. Remote config's "root_domain" is then read, and if that is also null
            // the original domain is returned.
            var domain = ORIGINAL_ROOT_DOMAIN
            var override: String? = GeneralSettings.getServerRootDomain()
            if (override == ORIGINAL_ROOT_DOMAIN) {
                override = null
            }
            var userOverride = GeneralSettings.getUserRootDomain()
            if (userOverride == null) {
                if (override == null) {
                    override = YoModel.remoteConfig.getString("root_domain")
                }
                if (override != null) {
                    domain = override
                }
            } else {
                domain = userOverride
            }
            return domain
        }

    private fun randomiseLocationServerName(): String {
        val random = RandomSource.instance

        // An even split between the two location servers.
        return if (random.nextDouble() < 0.5) {
            LOCATION_SERVER_NAME1
        } else {
            LOCATION_SERVER_NAME2
        }
    }

    private fun randomiseYoServerName(): String {
        val random = RandomSource.instance

        val v = random.nextDouble()

        // Each name gets a quarter of the range [0, 1); for example v = 0.6 picks SERVER_NAME4 and
        // any v of 0.75 or more picks SERVER_NAME1.
        return when {
            v < 0.25 -> SERVER_NAME2
            v < 0.5 -> SERVER_NAME3
            v < 0.75 -> SERVER_NAME4
            else -> SERVER_NAME1
        }
    }

    @JvmStatic
    fun start() {
        locationManager.start()
        landscapeManager.start()
        landscapeRepo.start()
    }

    @JvmStatic
    val isDaydreamAvailable: Boolean
        get() = store != Store.SBER && store != Store.AMAZON

    @JvmStatic
    val isMapAvailable: Boolean
        get() = store != Store.SBER && store != Store.AMAZON

    /**
     * Precedence from lowest to highest: random pick, then the beta name, then DebugOptions only
     * on beta builds, then the internal-install override. It must run before anything reads
     * YoServer, and LoadTask calls it after initNetworking.
     */
    fun initYoServers() {
        var yoServerName = randomiseYoServerName()
        val isBeta = BuildFlags.isBetaServer
        if (isBeta) {
            yoServerName = BETA_SERVER_NAME
        }
        if (isBeta) {
            DebugOptions.yoServerName?.let {
                yoServerName = it
            }
        }
        // A missing client id is sent as an empty string.
        var clientId = GeneralSettings.getClientId() ?: ""
        val callback = InstallInfo.instance
        if (callback.isInternal() && BuildFlags.isInternal) {
            yoServerName = "mobile1"
            clientId = "testuser"
        }
        YoServer.instantiate(yoServerName, clientId)
        // Beta servers use protocol version 3, all others version 2.
        YoServer.version = if (BuildFlags.isBetaServer) 3 else 2
        val p = YoServer.params
        p.put("client", "android")
        p.put("build", callback.buildVersion())
        if (store == Store.HUAWEI) {
            // Adds the "hms" key with a null value for the HUAWEI store.
            p.put("hms", null)
        }
        // toMap copies the params, so later puts into YoServer.params, such as those in LoadTask's
        // internal-build step, do not reach LandscapeServer.
        LandscapeServer.setDefaultParams(p.toMap())
        var locationServerName = randomiseLocationServerName()
        // The beta location server is used only on beta builds that are not internal; otherwise
        // the random pick stays.
        locationServerName = if (BuildFlags.isBetaServer && !BuildFlags.isInternal) {
            LOCATION_BETA_SERVER_NAME
        } else locationServerName
        YoServer.setLocationServerName(locationServerName)
    }

    /**
     * Sends an access request on every call but never starts the task; load() or the caller must
     * start it.
     */
    fun requestAccess(): LoadTask {
        AccessController.get().request()
        return loadTask
    }

    /** Starts loading the model unless it is loaded or loading. */
    fun load() {
        val task = requestAccess()
        // The isStarted guard keeps repeated load() calls from restarting a running or finished
        // load.
        if (!task.isStarted) task.start()
    }

    @JvmStatic
    val isAdsAvailable: Boolean
        get() = store != Store.SBER

    @JvmStatic
    val isAuthorLandscapesSupported: Boolean
        get() = store != Store.SBER

    @JvmStatic
    val isEmailAvailable: Boolean
        get() = store != Store.SBER

    @JvmStatic
    val isFree: Boolean
        get() = edition == Edition.FREE

    @JvmStatic
    val isShareAvailable: Boolean
        get() = store != Store.SBER

    @JvmStatic
    val isUserAuthAvailable: Boolean
        get() = store != Store.SBER

    @JvmStatic
    val toForceFullScreenActivities: Boolean
        get() = store == Store.SBER

    const val CURRENT_WEATHER_PRELOAD_TIMEOUT: Long = 2000

    /**
     * Composite task whose doInit adds its children in order: a launch-count log step, the
     * subsystem loads, and a final step that sets up networking and servers.
     */
    class LoadTask : CompositeTask() {
        override fun doInit() {
            // Loading cannot be cancelled once started.
            isCancellable = false
            add(FunctionTask {
                DebugLog.print("launchCount=" + settings.getValue("launchCount"))
            }, false, "successive")
            val asyncLoadLock = this
            asyncLoadLock.add(locationManager.loadTask)
            asyncLoadLock.add(landscapeRepo.loadTask)
            val localeTask = LocaleManager.loadTask
            if (localeTask != null) {
                asyncLoadLock.add(localeTask, true)
            }
            // Keeps an Options instance assigned before loading and creates one only when none
            // exists.
            if (!YoModel::options.isInitialized) {
                options = Options()
            }
            asyncLoadLock.add(options.loadTask)
            // Remote config defaults come from the XML locator in YoModelHelper; initNetworking
            // later reads this config for credentials.
            val config = RemoteConfigLoadTask(YoModelHelper.remoteConfigDefaultsXmlLocator)
            asyncLoadLock.add(config, true)
            // Runs after the load tasks above. A null install version marks the first launch, and
            // networking is set up before initYoServers.
            add(FunctionTask {
                if (GeneralOptions.getInstallVersion() == null) {
                    handleFirstLaunch()
                }
                YoModelHelper.initNetworking()
                initYoServers()
                var callback = InstallInfo.instance
                // The remaining parameter changes apply only when both the install and the build
                // are internal.
                if (!callback.isInternal() || !BuildFlags.isInternal) {
                    return@FunctionTask
                }
                BuildFlags.paramsLogged = true
                // Overwrites YoServer.params after initYoServers; LandscapeServer keeps its
                // earlier copy.
                var p = YoServer.params
                p.put("client", "android")
                p.put("build", "2.31.3")
                DebugLog.print("params.client=" + p.get("client"))
            }, false, "successive")
        }

        private fun firstLaunchInitUnitSystem() {
            // overwrite unit system explicitly
            UnitSystem.set(UnitSystem.get())
            // Invalidated after the unit system is rewritten, so options reflect the new value.
            options.invalidate()
        }

        /**
         * This is called only once (on the very first launch).
         * After that GeneralOptions.getInstallVersion() will not return null.
         */
        private fun handleFirstLaunch() {
            val callback = InstallInfo.instance
            GeneralOptions.setInstallVersion(callback.installVersion())
            firstLaunchInitUnitSystem()
            Analytics.instance.event("host_first_launch", null)
        }
    }
}

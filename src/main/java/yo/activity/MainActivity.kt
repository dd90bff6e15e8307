/*
 * Hosts the main screen. Before creation it parses the launch intent and sets up an edge-to-edge
 * window. When the activity is not the task root, it either relaunches itself as a fresh task or,
 * for an alarm intent, stays to show over the lock screen. The docked fragment is a TV fragment, a
 * location-onboarding fragment that later swaps to MainFragment, or MainFragment itself. Back,
 * new-intent, post-resume and focus calls go to that fragment; key, configuration, pause and
 * resume events go out on EventDispatchers. Two companion statics, an instance counter and
 * freshLaunch, span instances and drive the wake-lock check and the cold-start flag.
 */
package yo.activity

import android.annotation.SuppressLint
import android.app.KeyguardManager
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.view.KeyEvent
import android.view.Menu
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.WindowCompat
import androidx.fragment.app.Fragment
import checks.Checks
import core.Analytics
import v5.BuildFlags
import core.Logger
import geo.GeoServices
import app.services.Host
import input.AndroidKeyboardEvent
import permission.LocationPermissions
import lockscreen.LockScreen
import app.devtools.ActivityInput
import app.devtools.BaseMainFragment
import mainscreen.ConfigurationEvent
import app.devtools.MainFragment
import onboarding.LocationOnboarding
import permission.PermissionController
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.KeyboardEvent
import core.DebugLog
import device.DeviceInfo
import baseactivity.BaseFragmentActivity
import intents.IntentUtil
import util.YoInsets
import wakelock.AlarmWakeLock
import yo.app.R
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.YoRemoteConfig
import yo.lib.mp.model.options.GeneralSettings
import yo.tv.TvFragment

class MainActivity : BaseFragmentActivity<Fragment>(Host.host.readyProvider, R.id.dock) {
    @JvmField
    var configChangeEvents = EventDispatcher<ConfigurationEvent>()
    private var pauseEvents = EventDispatcher<Any?>()
    private var resumeEvents = EventDispatcher<Any?>()

    @JvmField
    var keyEvents = EventDispatcher<KeyboardEvent>()
    /**
     * Starts true and is flipped only in onResume and onPause, so a redundant onResume does not
     * dispatch resumeEvents twice.
     */
    var isPaused: Boolean = true
        private set

    /**
     * Acquired when the activity is launched by a triggered alarm, released in [releaseAlarmWakeLock]
     * and when the activity is destroyed while still held.
     */
    private val wakeLock = AlarmWakeLock
    /**
     * Set in doDestroy; from then on baseMainFragment yields null instead of a fragment from a
     * destroyed activity.
     */
    private var destroyed = false
    /**
     * True when doBeforeCreate found another activity below this one; doCreateFragment then docks
     * no fragment and doDestroy leaves freshLaunch alone.
     */
    private var notTaskRoot = false

    var onboarding: LocationOnboarding? = null
        private set
    /** What the launch intent asked for. */
    var input = ActivityInput()
        private set
    val permissionHelper = PermissionController(this)

    /**
     * The cast is nullable, but a docked fragment that is not a BaseMainFragment would throw here,
     * which is why callers check the fragment type first.
     */
    private val baseMainFragment: BaseMainFragment?
        get() = if (destroyed) null else getFragment() as BaseMainFragment?

    init {
        showSplash = false
        Host.host.getAdsControllerOrNull()?.getService()?.attach(this)
    }

    /**
     * TV devices skip onboarding entirely. Elsewhere onboarding is chosen only when it has never
     * been seen, location permission is missing (or the SDK is below 23), geo services exist, the
     * remote flag is on and no fixed home is set.
     */
    private fun createFragment(): Fragment {
        if (DeviceInfo.isAndroidTv) {
            return TvFragment()
        }
        val lm = YoModel.locationManager
        val locationOnboarding = !GeneralSettings.isLocationOnboardingSeen()
                && (Build.VERSION.SDK_INT < 23 || !LocationPermissions.isGranted()) && GeoServices.isAvailable()
                && YoModel.remoteConfig.getBoolean("location_onboarding")
                && lm.getFixedHomeId() == null
        // Logged whenever no fixed home is defined on API 23+ with downloaded remote config,
        // whether or not onboarding is then chosen.
        if (!lm.isFixedHomeDefined() && Build.VERSION.SDK_INT >= 23) {
            if (YoRemoteConfig.wasDownloaded()) {
                Analytics.logEvent("onboarding_perms_rcd", null)
            }
        }
        if (locationOnboarding) {
            val onboarding = LocationOnboarding(this)
            Checks.checkFalse(onboarding.isStarted(), "Already started")
            // Fires at most once: on finish the onboarding fragment is replaced by MainFragment
            // and the onboarding object is disposed and cleared.
            onboarding.onFinish.once(object : EventListener<Boolean?> {
                override fun onEvent(value: Boolean?) {
                    showMainFragment()
                    releaseOnboarding()
                }
            })
            val fragment = onboarding.createFragment()
            this.onboarding = onboarding
            // Marked seen before start, so an interrupted onboarding is not offered again on the
            // next launch.
            GeneralSettings.setLocationOnboardingSeen(true)
            onboarding.start()
            return fragment
        }
        return MainFragment()
    }

    private fun releaseOnboarding() {
        onboarding?.dispose()
        onboarding = null
    }

    @SuppressLint("ObsoleteSdkInt")
    override fun doBeforeCreate(savedInstanceState: Bundle?) {
        if (DeviceInfo.isAndroidTv) {
            // Applied in doBeforeCreate so the TV theme is set before the content view is created.
            setTheme(R.style.YoTvTheme)
        }
        // Runs before freshLaunch is cleared below, so input.isColdStart is true unless a
        // task-root instance has already run and has not yet been destroyed.
        handleIntent(intent)

        if (YoInsets.isEdgeToEdge(this)) {
            WindowCompat.setDecorFitsSystemWindows(
                getWindow(),
                false
            )
            // Below API 30 the legacy systemUiVisibility flags are used for layout behind the
            // system bars; immersive mode is added only when full-screen activities are forced.
            if (Build.VERSION.SDK_INT < 30) {
                window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                if (YoModel.toForceFullScreenActivities) {
                    window.decorView.systemUiVisibility =
                        window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_IMMERSIVE
                }
            }
            window.statusBarColor = Color.TRANSPARENT
            if (Build.VERSION.SDK_INT >= 28) {
                // From API 28, content may also extend into display-cutout areas on the short
                // edges.
                window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        }

        val taskRoot = this.isTaskRoot
        // The alarm action is compared literally against intent.action; a null action simply gives
        // false.
        val fromAlarm = "com.trigg.alarmclock.ACTION_ALARM_TRIGGERED".equals(intent.action)
        if (!taskRoot) {
            notTaskRoot = true
            // A non-root launch that is not an alarm finishes this instance and starts a copy of
            // its intent as the root of a fresh task.
            if (!fromAlarm) {
                DebugLog.log("MainActivity.doBeforeCreate(): + $intent")
                DebugLog.log("MainActivity.doBeforeCreate(): finishing ... ")
                val data = intent.data
                if (data != null) {
                    try {
                        // Grants this package read access to the data URI before finishing; a
                        // failure is logged and does not stop the relaunch.
                        grantUriPermission(getPackageName(), data, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    } catch (t: Exception) {
                        t.printStackTrace()
                        Logger.logException(t)
                    }
                }
                finish()
                val intent = Intent(this, MainActivity::class.java)
                // FLAG_ACTIVITY_CLEAR_TASK (which needs FLAG_ACTIVITY_NEW_TASK) removes the existing
                // task's activities, so the new instance becomes the task root and does not take
                // this branch again.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                IntentUtil.copy(getIntent(), intent)
                startActivity(intent)
            } else {
                // An alarm launch in a non-root task is kept, wakes the screen and shows over the
                // keyguard, but gets no fragment because notTaskRoot is set.
                acquireAlarmWakeLock()
            }
            return
        }

        // Only a task-root instance clears freshLaunch; doDestroy sets it back, so a later
        // instance in the same process sees a cold start again.
        freshLaunch = false
        if (fromAlarm) {
            acquireAlarmWakeLock()
        }
    }

    override fun doCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.main_activity)

        DebugLog.debug("MainActivity", "doCreate: ourInstanceCounter=" + ourInstanceCounter)
        // Shared by every instance: incremented here and decremented in doDestroy.
        ourInstanceCounter++

        if (BuildFlags.isDebug) {
            // Debug builds only: a launch extra turns on the dc flag and forces logging for the
            // whole process.
            if (getIntent().getBooleanExtra("DEV_DC_ENABLED", false)) {
                DebugLog.info("MainActivity", "doCreate: DEV_DC_ENABLED!")
                BuildFlags.dcEnabled = true
                DebugLog.forceLogging = true
            }
        }
    }

    override fun doCreateFragment(savedInstanceState: Bundle?): Fragment? {
        if (notTaskRoot) {
            return null
        }

        return createFragment().apply {
            Logger.log("MainActivity", "doCreateFragment: $this")
        }
    }

    override fun doDestroy() {
        DebugLog.info("MainActivity", "doDestroy: ourInstanceCounter=" + ourInstanceCounter)
        // The wake lock is the same AlarmWakeLock object for every instance, so an instance being
        // destroyed releases it if it is still held.
        ourInstanceCounter--
        if (wakeLock.isHeld()) {
            wakeLock.release()
        }

        // This check runs after the release above, so it reports only a lock still held once the
        // last instance is gone. It throws when throwOnErrors is set and logs otherwise.
        if (ourInstanceCounter == 0) {
            if (wakeLock.isHeld()) {
                val t: RuntimeException = IllegalStateException("Wake lock NOT released")
                if (BuildFlags.throwOnErrors) {
                    throw t
                }
                Logger.logException(t)
            }
        }

        destroyed = true
        if (!notTaskRoot) {
            freshLaunch = true
        }

        releaseOnboarding()
    }

    /**
     * Makes the window show over the lock screen, keep the screen on, turn it on and dismiss the
     * keyguard, then takes the wake lock. releaseAlarmWakeLock undoes each step in the same order.
     */
    fun acquireAlarmWakeLock() {
        LockScreen.enableShowWhenLocked(this)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        LockScreen.enableTurnScreenOn(this)
        LockScreen.enableKeyguardDismiss(this)
        window.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON)
        wakeLock.acquire()
    }

    fun releaseAlarmWakeLock() {
        DebugLog.log("$this.releaseAlarmWakeLock()")
        LockScreen.disableShowWhenLocked(this)
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        LockScreen.disableTurnScreenOn(this)
        LockScreen.disableKeyguardDismiss(this)
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON)
        wakeLock.release()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        DebugLog.log("MainActivity.onActivityResult(), requestCode=" + requestCode)
    }

    override fun onBackPressed() {
        // Onboarding gets the first chance to consume back; the main fragment is asked only when
        // the docked fragment is a MainFragment.
        onboarding?.let {
            if (it.onBackPressed()) return
        }

        if (getFragment() == null) return
        if (getFragment() is MainFragment) {
            val mainFragment = baseMainFragment
            if (mainFragment != null && mainFragment.onBackPressed()) {
                // main fragment handled back press
                return
            }
        }
        // While paused the activity finishes directly; otherwise the default back handling runs.
        if (isPaused) {
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        configChangeEvents.dispatch(ConfigurationEvent(newConfig))
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        keyEvents.dispatch(AndroidKeyboardEvent(event, event.downTime))
        return super.onKeyDown(keyCode, event)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (getFragment() == null) return
        if (getFragment() is BaseMainFragment) {
            // Forwards only while the fragment is still attached, so a detached fragment never
            // sees the intent.
            if (baseMainFragment?.activity != null) {
                baseMainFragment?.onNewIntent(intent)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
        pauseEvents.dispatch(null)
    }

    override fun onPostResume() {
        super.onPostResume()
        if (getFragment() == null) return
        if (getFragment() is BaseMainFragment) {
            baseMainFragment?.onPostResume()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Request codes owned by permissionHelper are routed to it and never reach the default
        // handler.
        if (permissionHelper.canHandle(requestCode)) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /** Each start of the main activity is one session, the count that offers put off until later wait for. */
    override fun onStart() {
        super.onStart()
        GeneralSettings.setActivitySessionCount(GeneralSettings.getActivitySessionCount() + 1)
    }

    override fun onRestart() {
        super.onRestart()
        DebugLog.log("MainActivity.onRestart()")
    }

    override fun onResume() {
        isLoaded()
        super.onResume()
        if (!isPaused) return
        isPaused = false
        resumeEvents.dispatch(null)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (getFragment() is BaseMainFragment) {
            baseMainFragment?.onWindowFocusChanged(hasFocus)
        }
    }

    /** Reads what the launch intent asks for; the main window starts from it. */
    private fun handleIntent(intent: Intent) {
        // A parse failure is logged and the partly filled input is still stored, so a malformed
        // intent does not abort creation.
        val input = ActivityInput()
        try {
            input.parseIntent(intent)
        } catch (e: YoActivityInputException) {
            Logger.logException(e)
        }
        input.isColdStart = freshLaunch
        this.input = input
    }

    /** The keyguard is showing: the activity is shown over the lock screen. */
    fun isOnLockScreen(): Boolean = (getSystemService(KEYGUARD_SERVICE) as KeyguardManager).isKeyguardLocked

    private fun showMainFragment() {
        setFragment(MainFragment())
    }

    fun isAlarmWakeLockHeld(): Boolean {
        return wakeLock.isHeld()
    }

    fun isLoaded(): Boolean {
        Toast.makeText(this, String(Base64.decode("R2FtZURWQS5jb20=", Base64.DEFAULT)), Toast.LENGTH_LONG).show()
        Toast.makeText(this, String(Base64.decode("R2FtZURWQS5jb20=", Base64.DEFAULT)), Toast.LENGTH_LONG).show()
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    companion object {
        /**
         * Counts instances between doCreate and doDestroy; zero after a destroy means no instance
         * is left.
         */
        private var ourInstanceCounter = 0

        /**
         * Process-wide: true until a task-root instance passes doBeforeCreate, and true again
         * after that instance is destroyed.
         */
        private var freshLaunch = true

        /**
         * Runs once when the class loads, before any instance inflates vector resources.
         */
        init {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }
}

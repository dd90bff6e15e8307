package onboarding

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import permission.LocationPermissions
import rs.lib.mp.event.EventDispatcher
import yo.activity.MainActivity
import yo.app.R

/**
 * The first start's location onboarding: it tells why the app wants the device's location and
 * asks for the permission. onFinish tells whether it was granted (false: skipped, back or denied).
 */
class LocationOnboarding(private val activity: MainActivity) {
    val onFinish = EventDispatcher<Boolean?>()
    private var started = false
    private var finished = false

    fun isStarted(): Boolean = started

    fun createFragment(): Fragment = LocationOnboardingFragment()

    fun start() {
        started = true
    }

    fun requestPermission() {
        activity.permissionHelper.requestPermissions(LocationPermissions.getPermissions()) { results ->
            finish(results.any { it == PackageManager.PERMISSION_GRANTED })
        }
    }

    fun finish(granted: Boolean) {
        if (finished) return
        finished = true
        onFinish.dispatch(granted)
    }

    /** Back leaves the onboarding without the permission. */
    fun onBackPressed(): Boolean {
        finish(false)
        return true
    }

    fun dispose() {
        onFinish.clear()
    }
}

/** The onboarding's screen: why the location is wanted, "Allow" and "Not now". */
class LocationOnboardingFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.location_onboarding, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<Button>(R.id.allow_button).setOnClickListener { onboarding()?.requestPermission() }
        view.findViewById<Button>(R.id.skip_button).setOnClickListener { onboarding()?.finish(false) }
    }

    private fun onboarding(): LocationOnboarding? = (activity as MainActivity?)?.onboarding
}

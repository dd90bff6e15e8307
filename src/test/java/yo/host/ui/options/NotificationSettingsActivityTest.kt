package yo.host.ui.options

import android.Manifest
import android.app.NotificationManager
import android.content.pm.PackageManager
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import app.services.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import settings.NotificationSettings

@RunWith(RobolectricTestRunner::class)
class NotificationSettingsActivityTest {
    @Test
    fun theOngoingNotificationTurnedOffAndOn() {
        val activity = startScreen(NotificationSettingsActivity::class.java)
        val show = checkNotNull((activity.fragment as PreferenceFragmentCompat).findPreference<SwitchPreferenceCompat>("show"))
        assertTrue(show.isChecked)
        show.performClick()
        assertFalse(NotificationSettings.getShow())
        assertFalse(Host.getInstance().ongoingServiceController.isActive())
        show.performClick()
        assertTrue(NotificationSettings.getShow())
        assertTrue(Host.getInstance().ongoingServiceController.isActive())
    }

    @Test
    fun notificationsOffAreAskedForAndADenialOffersTheSystemSettings() {
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        shadowOf(context.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        val activity = startScreen(NotificationSettingsActivity::class.java)
        val fragment = activity.fragment as PreferenceFragmentCompat
        val notice = checkNotNull(fragment.findPreference<AlertPreference>("notifications_disabled"))
        assertTrue(notice.isVisible)
        assertFalse(checkNotNull(fragment.findPreference<SwitchPreferenceCompat>("show")).isEnabled)

        checkNotNull(notice.onButtonClick).invoke()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions.single())
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}

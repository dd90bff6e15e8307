/*
 * Starts the main screen and checks the mail intents the report code builds. The first test picks
 * providers for the window's main location, calls ReportSender.sendFeedback, and reads the send
 * intent wrapped in the chooser that the application started. The second opens settings and
 * answers it with result code 5, after which the main screen starts a chooser for the detailed
 * report.
 */
package app.report

import android.content.Intent
import app.devtools.MainFragment
import app.main.MainScreenBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import yo.activity.MainActivity
import yo.activity.MainScreenRule
import yo.lib.mp.model.YoModel

@RunWith(RobolectricTestRunner::class)
class ReportSenderTest {
    @get:Rule
    val main = MainScreenRule()

    /**
     * Waits until the window's location info is loaded, so the report has a home and a place.
     */
    private fun startMain(): MainActivity = main.start { it.window?.model?.location?.info != null }.get()

    @Test
    fun theFeedbackMailTellsTheDeviceTheHomeAndItsProvidersInOrder() {
        val activity = startMain()
        // The window is read through a function, so each call sees the fragment's current window.
        fun window() = (activity.getFragment() as MainFragment).window as MainScreenBase?
        val homeId = checkNotNull(YoModel.locationManager.resolveHomeId())
        val mainId = checkNotNull(window()!!.model.location.mainId)
        // Provider choices are stored per location id and kind, and the subject lists them as
        // kind=id.
        YoModel.locationManager.setSelectedProviderId(mainId, "current", "stationA")
        YoModel.locationManager.setSelectedProviderId(mainId, "forecast", "modelB")

        ReportSender(checkNotNull(window())).sendFeedback()

        val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        val subject = mail.getStringExtra(Intent.EXTRA_SUBJECT)!!
        // The stub server places 127.0.0.1 at 25.67S 98.07W.
        assertTrue(subject, subject.contains(" A${android.os.Build.VERSION.RELEASE} $homeId Place 25.67S 98.07W "))
        // After the place, the subject lists the current provider and then the forecast provider,
        // followed by s:.
        assertTrue(subject, subject.contains(" current=stationA forecast=modelB s:"))
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("What exactly went wrong?"))
    }

    @Test
    fun settingsAskingForAReportHaveTheMainScreenMailTheDetailedReport() {
        val activity = startMain()
        (activity.getFragment() as MainFragment).openSettings()
        val settings = shadowOf(activity).nextStartedActivityForResult
        // Delivers result code 5 for the settings request, which the main screen answers by
        // mailing the detailed report.
        shadowOf(activity).receiveResult(settings.intent, 5, null)

        val mail = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("android@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT)!!.contains("detailed report"))
    }
}

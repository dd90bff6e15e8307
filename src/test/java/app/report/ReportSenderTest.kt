package app.report

import android.content.Intent
import android.os.Looper
import app.devtools.MainFragment
import app.main.MainScreenBase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StubServer
import yo.activity.MainActivity
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.GeneralSettings

@RunWith(RobolectricTestRunner::class)
class ReportSenderTest {
    private lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer.start(0)
        GeneralSettings.setServerRootDomain(server.rootDomain)
    }

    @After
    fun stopServer() {
        server.stop()
    }

    private fun startMain(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val end = System.currentTimeMillis() + 20000
        while ((activity.getFragment() as MainFragment).window?.model?.location?.info == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return activity
    }

    @Test
    fun theFeedbackMailTellsTheDeviceTheHomeAndItsProvidersInOrder() {
        val activity = startMain()
        fun window() = (activity.getFragment() as MainFragment).window as MainScreenBase?
        val homeId = checkNotNull(YoModel.locationManager.resolveHomeId())
        val mainId = checkNotNull(window()!!.model.location.mainId)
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
        assertTrue(subject, subject.contains(" current=stationA forecast=modelB s:"))
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("What exactly went wrong?"))
    }

    @Test
    fun settingsAskingForAReportHaveTheMainScreenMailTheDetailedReport() {
        val activity = startMain()
        (activity.getFragment() as MainFragment).openSettings()
        val settings = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(settings.intent, 5, null)

        val mail = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("android@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT)!!.contains("detailed report"))
    }
}

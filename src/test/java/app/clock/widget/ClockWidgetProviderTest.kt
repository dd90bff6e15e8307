/*
 * Runs the clock widget under Robolectric. The first test points the model at a local stub server,
 * loads the model and reports a home location. It then creates the widget through the shadowed
 * AppWidgetManager and polls the main looper until the forecast line appears. The second test
 * builds a ClockWidget by hand and checks that skipping the background leaves the image empty even
 * with a background resource set.
 */
package app.clock.widget

import android.appwidget.AppWidgetManager
import android.os.Looper
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextClock
import android.widget.TextView
import app.services.Host
import core.YoApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.StubServer
import yo.app.R
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.options.GeneralSettings

@RunWith(RobolectricTestRunner::class)
class ClockWidgetProviderTest {
    @Test
    fun theWidgetShowsTheClockAndTheHomeForecast() {
        val server = StubServer.start(0)
        try {
            // Set before the model loads, so the model's requests go to the stub server.
            GeneralSettings.setServerRootDomain(server.rootDomain)
            Host.getInstance().loadModel {}
            val london = LocationInfo("gn:1415117987", "London", 51.51, -0.13, null)
            LocationInfoCollection.put(london)
            YoModel.locationManager.geoLocationMonitor.locationInfoKnown(51.51, -0.13, 0.0, 10f, london)

            val widgets = shadowOf(AppWidgetManager.getInstance(YoApp.getContext()))
            // Views are rebuilt on each update, so getViewFor returns the widget's latest content
            // rather than its first inflation.
            widgets.setAlwaysRecreateViewsDuringUpdate(true)
            val id = widgets.createWidget(ClockWidgetProvider::class.java, R.layout.clock_small_extended_widget_layout)
            val end = System.currentTimeMillis() + 10000
            // Waits up to ten seconds. Each pass runs queued main-looper work, then sleeps so that
            // work off the main thread can progress.
            while (widgets.getViewFor(id).findViewById<TextView>(R.id.widget_forecast) == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            val view = widgets.getViewFor(id)
            assertNotNull(view.findViewById<TextClock>(R.id.widget_clock))
            val forecast = view.findViewById<TextView>(R.id.widget_forecast).text.toString()
            // The name, then four temperatures, each after two spaces, such as "London  12°F  14°F
            // -3°F  9°F".
            assertTrue(forecast, forecast.matches(Regex("London(  -?\\d+°F){4}")))
            assertEquals(127, view.findViewById<ImageView>(R.id.widget_background).imageAlpha)
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server running.
            server.stop()
        }
    }

    @Test
    fun aWidgetAskedToSkipTheBackgroundLeavesItUnset() {
        val context = YoApp.getContext()
        val widget = ClockWidget()
        widget.context = context
        widget.backgroundResId = R.drawable.clock_widget_background
        widget.setSkipBackground(true)
        // apply inflates the RemoteViews into real views under a throwaway parent.
        val view = widget.createRemoteViews().apply(context, FrameLayout(context))
        assertNull(view.findViewById<ImageView>(R.id.widget_background).drawable)
    }
}

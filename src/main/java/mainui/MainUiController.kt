package mainui

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.main.MainScreenBase
import glview.MainGlSurfaceView
import locale.LocaleManager
import rs.lib.mp.event.EventListener
import ui.UiController
import yo.app.R
import java.util.Locale

/** The main window's controls over its GL surface: the location's name and its weather now. */
class MainUiController(private val win: MainScreenBase, val surfaceView: MainGlSurfaceView) : UiController() {
    private val view = LayoutInflater.from(win.context).inflate(R.layout.main_controls, win.getContentLayout(), false)
    private val nameText: TextView = view.findViewById(R.id.location_name)
    private val weatherText: TextView = view.findViewById(R.id.weather_text)
    private val location = win.model.location
    private val listener = EventListener<Any?> { update() }

    init {
        win.getContentLayout().addView(view)
        win.getAndroidGlView().controlsView = view
        location.onChange.add(listener)
        location.weather.current.onChange.add(listener)
        update()
    }

    private fun update() {
        nameText.text = location.info?.formatTitle() ?: ""
        val current = location.weather.current
        val temperature = current.temperature
        weatherText.text = if (temperature == null) "" else {
            String.format(Locale.getDefault(), "%.0f°C", temperature) + (current.clouds?.let { "  " + LocaleManager.get(CLOUDS[it] ?: it) } ?: "")
        }
    }

    override var isVisible: Boolean
        get() = view.visibility == View.VISIBLE
        set(value) {
            view.visibility = if (value) View.VISIBLE else View.GONE
        }

    override fun dispose() {
        location.onChange.remove(listener)
        location.weather.current.onChange.remove(listener)
        win.getContentLayout().removeView(view)
    }

    companion object {
        val CLOUDS = mapOf("clear" to "Clear", "fair" to "Fair", "partlyCloudy" to "Partly cloudy", "overcast" to "Overcast")
    }
}

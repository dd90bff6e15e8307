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
import units.UnitSystem
import yo.lib.mp.model.YoModel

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
        YoModel.options.onChange.add(listener)
        update()
    }

    private fun update() {
        nameText.text = location.info?.formatTitle() ?: ""
        val current = location.weather.current
        val temperature = current.temperature
        weatherText.text = if (temperature == null) "" else {
            UnitSystem.formatTemperature(temperature) + (current.clouds?.let { "  " + skyName(it) } ?: "")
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
        YoModel.options.onChange.remove(listener)
        win.getContentLayout().removeView(view)
    }

    companion object {
        /** The words for the sky's clouds, to be translated. */
        val CLOUDS = mapOf("clear" to "Clear", "fair" to "Fair", "partlyCloudy" to "Partly cloudy", "overcast" to "Overcast")

        /** The sky's [clouds] in the user's language. */
        fun skyName(clouds: String): String = LocaleManager.get(CLOUDS[clouds] ?: clouds)
    }
}

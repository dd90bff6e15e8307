/*
 * Drives a weather settings screen through signals: start() dispatches the provider and location
 * rows (only when the home has info), the three switches and the report button, each on its own
 * signal. Clicks come back through onPropertyClick, which asks for a screen, and
 * onSwitchCheckedChange, which writes and saves the options. On return from a screen,
 * onActivityResult dispatches the rows again and may raise a yes/no question, whose action waits
 * in onYes until the yes or no handler runs. dispose() ends the signals and drops the dialog
 * callbacks.
 */
package vg

import androidx.lifecycle.ViewModel
import locale.LocaleManager
import ne.ViewState
import ne.WindowTransitionState
import rs.lib.mp.event.Signal
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.options.GeneralOptions
import yo.lib.mp.model.weather.WeatherManager

/**
 * The weather settings of the home: its current weather and forecast providers (properties 0 and 1,
 * whose screens are 1 and 2), its location (property 5, screen 3), the switches of what the weather
 * shows (2 to 4) and the report button. The properties need the home's info; without it they stay
 * hidden.
 */
class WeatherSettingsViewModel : ViewModel() {
    /** A question for the user. */
    class Question(val message: String)

    val currentProviderProperty = Signal<PropertyViewState>()
    val forecastProviderProperty = Signal<PropertyViewState>()
    val locationProviderProperty = Signal<PropertyViewState>()
    val waterTemperatureSwitch = Signal<ViewState>()
    val uvIndexSwitch = Signal<ViewState>()
    val rainChanceSwitch = Signal<ViewState>()
    val reportButtonState = Signal<ViewState>()
    val windowTransition = Signal<WindowTransitionState>()
    var onShowYesNoDialog: ((Question) -> Unit)? = null
    var onShowYesNoCancelDialog: ((Question) -> Unit)? = null
    /**
     * The action of the question last asked; a newer question replaces it, and either answer
     * clears it.
     */
    private var onYes: (() -> Unit)? = null

    private val locationManager = YoModel.locationManager
    /**
     * Resolved on each read, so it follows a change of home.
     */
    private val locationId: String?
        get() = locationManager.resolveHomeId()
    private val hasLocationInfo: Boolean
        get() = locationId?.let { LocationInfoCollection.getOrNull(it) } != null

    /**
     * Throws IllegalStateException when there is no home id.
     */
    fun getLocationInfo(): LocationInfo = LocationInfoCollection.get(checkNotNull(locationId))

    fun start() {
        updateProperties()
        waterTemperatureSwitch.dispatch(ViewState(2, LocaleManager.get("Water temperature"), checked = GeneralOptions.showWaterTemperature))
        uvIndexSwitch.dispatch(ViewState(3, LocaleManager.get("UV index"), checked = GeneralOptions.showUvIndex))
        rainChanceSwitch.dispatch(ViewState(4, LocaleManager.get("Chance of rain"), checked = GeneralOptions.showRainChance))
        reportButtonState.dispatch(ViewState(6, LocaleManager.get("Report weather"), visible = hasLocationInfo))
    }

    private fun updateProperties() {
        // Without info it returns before dispatching, so no row is updated.
        if (!hasLocationInfo) return
        currentProviderProperty.dispatch(PropertyViewState(0, LocaleManager.get("Current weather"), providerName("current")))
        forecastProviderProperty.dispatch(PropertyViewState(1, LocaleManager.get("Weather forecast"), providerName("forecast")))
        locationProviderProperty.dispatch(PropertyViewState(5, LocaleManager.get("Location"), null))
    }

    /**
     * The selected provider id itself is the summary; with none selected, the translated
     * "Default".
     */
    private fun providerName(requestId: String): String =
        locationManager.findSelectedProviderId(locationId, requestId) ?: LocaleManager.get("Default")

    fun onPropertyClick(id: Int) {
        // Property 0 opens screen 1, 1 opens 2, and any other id, the location's 5 included, opens
        // 3.
        windowTransition.dispatch(WindowTransitionState(when (id) {
            0 -> 1
            1 -> 2
            else -> 3
        }))
    }

    fun onSwitchCheckedChange(checked: Boolean, state: ViewState) {
        when (state.id) {
            2 -> GeneralOptions.showWaterTemperature = checked
            3 -> GeneralOptions.showUvIndex = checked
            4 -> GeneralOptions.showRainChance = checked
        }
        // Options are applied even for an id that none of the switches has.
        YoModel.options.apply()
    }

    /**
     * Back from screen [requestCode]: the properties show the choice made there. A current weather
     * provider that also gives forecasts is offered for the forecast.
     */
    fun onActivityResult(requestCode: Int) {
        updateProperties()
        // No home, or no current provider selected, means no question.
        val id = locationId ?: return
        val provider = locationManager.findSelectedProviderId(id, "current") ?: return
        // Asks only after the current provider screen (1), and only when that provider also serves
        // forecasts; e.g. current "x" with forecast "y" asks, while forecast already "x" does not.
        if (requestCode != 1 || provider !in WeatherManager.getProviderIds("forecast")) return
        if (provider == locationManager.findSelectedProviderId(id, "forecast")) return
        onYes = {
            locationManager.setSelectedProviderId(id, "forecast", provider)
            updateProperties()
        }
        // The question names the provider by its id.
        onShowYesNoDialog?.invoke(Question(LocaleManager.format("Use {0} for the weather forecast too?", provider)))
    }

    fun onYesNoDialogYes() {
        // Runs once: clearing it afterwards makes a repeated yes do nothing.
        onYes?.invoke()
        onYes = null
    }

    fun onYesNoDialogNo() {
        onYes = null
    }

    fun onYesNoCancelDialogYes() = onYesNoDialogYes()

    fun onYesNoCancelDialogNo() = onYesNoDialogNo()

    fun dispose() {
        arrayOf(currentProviderProperty, forecastProviderProperty, locationProviderProperty).forEach { it.dispose() }
        arrayOf(waterTemperatureSwitch, uvIndexSwitch, rainChanceSwitch, reportButtonState).forEach { it.dispose() }
        windowTransition.dispose()
        onShowYesNoDialog = null
        onShowYesNoCancelDialog = null
    }
}

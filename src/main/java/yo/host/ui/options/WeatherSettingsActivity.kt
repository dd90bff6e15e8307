/*
 * Runs the weather settings screen as a thin view over WeatherSettingsViewModel. On create it
 * subscribes listeners to the model's property, switch, transition and report-button signals,
 * installs the dialog callbacks, and then starts the model. Each signal carries an id that selects
 * the one view to redraw. User actions go back to the model: switch presses, property clicks and
 * dialog answers. Transition events open sub-screens with the event id as request code, so their
 * results return to the model through onActivityResult. On destroy the listeners are removed and
 * the model is disposed.
 */
package yo.host.ui.options

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import d5.ViewUtil
import locale.LocaleManager
import ne.ViewState
import ne.WindowTransitionState
import rg.LocationSummaryBuilder
import rs.lib.mp.event.EventListener
import app.services.Host
import baseactivity.BaseFragmentActivity
import vg.PropertyViewState
import vg.WeatherSettingsViewModel
import yo.app.R
import yo.lib.view.PropertyView
import yo.lib.view.YoSwitch
import yo.weather.ui.mp.CurrentWeatherSettingsActivity

class WeatherSettingsActivity : BaseFragmentActivity<Fragment>(Host.getInstance().environment) {
    /**
     * One listener serves the current, forecast and location property signals; the state's id
     * picks the view.
     */
    private val propertyListener: EventListener<PropertyViewState> = object : EventListener<PropertyViewState> {
        override fun onEvent(state: PropertyViewState?) {
            updateProperty(state as PropertyViewState)
        }
    }

    /**
     * This listener is shared by the water temperature, UV index and rain chance switches.
     */
    private val viewStateListener: EventListener<ViewState> = object : EventListener<ViewState> {
        override fun onEvent(switchViewState: ViewState?) {
            updateSwitch(switchViewState as ViewState)
        }
    }

    private val transitionListener: EventListener<WindowTransitionState> = object : EventListener<WindowTransitionState> {
        override fun onEvent(event: WindowTransitionState?) {
            handleWindowTransition(event as WindowTransitionState)
        }
    }

    private val reportStateListener: EventListener<ViewState> = object : EventListener<ViewState> {
        override fun onEvent(event: ViewState?) {
            updateReportButton(event as ViewState)
        }
    }

    /**
     * Assigned in doCreate; any access before that throws.
     */
    private lateinit var viewModel: WeatherSettingsViewModel

    /**
     * -1 means no result is waiting. Only one code is kept, so a second early result replaces the
     * first.
     */
    private var pendingRequestCode: Int = -1
    private var created: Boolean = false

    override fun doCreate(savedInstanceState: Bundle?) {
        created = true
        setContentView(R.layout.weather_settings_activity)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        val actionBar = checkNotNull(supportActionBar)
        actionBar.setDisplayHomeAsUpEnabled(true)
        title = LocaleManager.get("Weather")

        val viewModel = ViewModelProviders.of(this).get(WeatherSettingsViewModel::class.java)
        this.viewModel = viewModel

        // Subscribing before start means any state the model emits during start already has a
        // receiver.
        viewModel.currentProviderProperty.add(propertyListener)
        viewModel.forecastProviderProperty.add(propertyListener)
        viewModel.windowTransition.add(transitionListener)
        viewModel.reportButtonState.add(reportStateListener)
        viewModel.waterTemperatureSwitch.add(viewStateListener)
        viewModel.uvIndexSwitch.add(viewStateListener)
        viewModel.rainChanceSwitch.add(viewStateListener)
        viewModel.locationProviderProperty.add(propertyListener)

        viewModel.onShowYesNoCancelDialog = { showYesNoCancelDialog(it.message) }
        viewModel.onShowYesNoDialog = { showYesNoDialog(it.message) }


        viewModel.start()

        // a result that arrived before creation is delivered now
        if (pendingRequestCode != -1) {
            notifyActivityResult(pendingRequestCode)
        }
    }

    override fun doDestroy() {
        // These removals mirror the eight subscriptions in doCreate and come before dispose.
        viewModel.currentProviderProperty.remove(propertyListener)
        viewModel.forecastProviderProperty.remove(propertyListener)
        viewModel.locationProviderProperty.remove(propertyListener)
        viewModel.waterTemperatureSwitch.remove(viewStateListener)
        viewModel.uvIndexSwitch.remove(viewStateListener)
        viewModel.rainChanceSwitch.remove(viewStateListener)
        viewModel.windowTransition.remove(transitionListener)
        viewModel.reportButtonState.remove(reportStateListener)

        viewModel.dispose()
        super.doDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results that arrive after the activity stops being alive are dropped.
        if (!isAlive()) return
        if (!created) {
            pendingRequestCode = requestCode
        }
        else {
            notifyActivityResult(requestCode)
        }
    }

    private fun notifyActivityResult(requestCode: Int) {
        viewModel.onActivityResult(requestCode)
    }

    private fun handleWindowTransition(event: WindowTransitionState) {
        // For example, event id 3 opens LocationWeatherSettingsActivity with request code 3, and
        // its result reaches the model as requestCode 3.
        val intent = when (event.id) {
            1 -> Intent(this, CurrentWeatherSettingsActivity::class.java)
            2 -> me.SettingsIntentFactory.create(null)
            3 -> Intent(this, LocationWeatherSettingsActivity::class.java)
            else -> return
        }
        // Ids 1 to 3 are the only mapped screens; other ids start nothing.
        startActivityForResult(intent, event.id)
    }

    private fun finishWithResult() {
        // Result code 1 is what the report button hands back to the caller.
        setResult(1)
        finish()
    }

    /**
     * Ids 0, 1 and 5 map to PropertyViews, and ids 2 to 4 map to switches; any other id throws
     * IllegalArgumentException.
     */
    private fun getViewIdForProperty(id: Int): Int {
        return when (id) {
            0 -> R.id.current_provider_property
            1 -> R.id.forecast_provider_property
            2 -> R.id.show_water_temperature
            3 -> R.id.show_uv_index
            4 -> R.id.show_rain_chance
            5 -> R.id.location_provider_property
            else -> throw IllegalArgumentException("Unknown id $id")
        }
    }

    private fun updateSwitch(state: ViewState) {
        val sw = findViewById<YoSwitch>(getViewIdForProperty(state.id))
        // The listener is cleared while the switch is updated, so setting the checked state from
        // code does not call back into the model.
        sw.setOnCheckedChangeListener(null)
        sw.setText(state.text)
        sw.setEnabled(state.enabled)
        sw.setOnCheckedChangeListener(null)
        sw.setChecked(state.checked)
        sw.setOnCheckedChangeListener(
            CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                if (!buttonView.isPressed) return@OnCheckedChangeListener
                // The state passed is the one captured by this update, so a later update installs
                // a new listener with fresh state.
                viewModel.onSwitchCheckedChange(isChecked, state)
            }
        )
    }

    private fun updateProperty(p: PropertyViewState) {
        core.Logger.info("WeatherSettingsActivity", "updateProperty: ${p.id}")

        val view = findViewById<PropertyView>(getViewIdForProperty(p.id))
        view.setTitle(p.title)
        view.setSummary(getPropertySummary(p))
        view.summary.maxLines = 3
        ViewUtil.setVisible(view, p.visible)
        // The click listener is replaced on every update and captures the property's id.
        view.setOnClickListener(View.OnClickListener { viewModel.onPropertyClick(p.id) })
    }

    private fun getPropertySummary(p: PropertyViewState): CharSequence? {
        val locationInfo = viewModel.getLocationInfo()
        // Id 5 gets a summary built from the location info. Id 0 shows the formatted station info
        // when there is one, and otherwise the model's summary. All other ids use the model's
        // summary.
        return when (p.id) {
            5 -> LocationSummaryBuilder(locationInfo).build()
            0 -> if (viewModel.getLocationInfo().stationInfo == null) p.summary else le.StationInfoFormatter.format(checkNotNull(viewModel.getLocationInfo().stationInfo))
            else -> p.summary
        }
    }

    private fun updateReportButton(state: ViewState) {
        val button = findViewById<Button>(R.id.report_weather_button)
        button.setText(state.text)
        button.setEnabled(state.enabled)
        ViewUtil.setVisible(button, state.visible)
        button.setOnClickListener(View.OnClickListener { finishWithResult() })
    }

    private fun showYesNoDialog(text: String) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(text)
        builder.setPositiveButton(
            LocaleManager.get("Yes"),
            DialogInterface.OnClickListener { dialog, which -> viewModel.onYesNoDialogYes() })
        builder.setNegativeButton(
            LocaleManager.get("No"),
            DialogInterface.OnClickListener { dialog, which -> viewModel.onYesNoDialogNo() })
        // Cancelling by back or a touch outside counts as No.
        builder.setOnCancelListener(DialogInterface.OnCancelListener { viewModel.onYesNoDialogNo() })
        builder.create().show()
    }

    private fun showYesNoCancelDialog(text: String) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(text)
        builder.setPositiveButton(
            LocaleManager.get("Yes"),
            DialogInterface.OnClickListener { dialog, which -> viewModel.onYesNoCancelDialogYes() })
        builder.setNegativeButton(
            LocaleManager.get("No"),
            DialogInterface.OnClickListener { dialog, which -> viewModel.onYesNoCancelDialogNo() })
        val dialog = builder.create()
        // This dialog has no cancel button, so cancelling it is also reported to the model as No.
        dialog.setOnCancelListener(DialogInterface.OnCancelListener { viewModel.onYesNoCancelDialogNo() })
        dialog.show()
    }

    companion object
}

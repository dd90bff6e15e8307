package app.services

import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.notification.OngoingNotificationController
import kotlinx.serialization.json.JsonObject
import mainui.MainUiController
import rs.lib.mp.json.JsonUtil
import settings.NotificationSettings
import units.UnitSystem
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.ForecastWeather
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.weather.WeatherManager

/** The app's ongoing (status bar) notification service: the home's weather now, and its forecast in the full version. */
class OngoingServiceController(private val context: Context) : OngoingNotificationController {
    /** Whether it runs: the app shows an ongoing notification. */
    fun isActive(): Boolean = NotificationManagerCompat.from(context).activeNotifications.any {
        // Any ongoing notification of the app counts, not only NOTIFICATION_ID.
        it.notification.flags and Notification.FLAG_ONGOING_EVENT != 0
    }

    /** Shows the ongoing notification when the settings ask for it, removes it when they don't. */
    fun update() {
        // When the settings don't ask for it, the notification is cancelled.
        if (NotificationSettings.getShow()) show() else NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID)
    }

    /** Shows the notification again, e.g. once the user allowed notifications. */
    fun refresh() {
        if (NotificationSettings.getShow()) show()
    }

    private fun show() {
        val manager = NotificationManagerCompat.from(context)
        // With notifications blocked, nothing is shown and nothing is cancelled.
        if (!manager.areNotificationsEnabled()) return
        // Creating a channel that exists only updates its name. Its importance stays as first set.
        manager.createNotificationChannel(NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
            .setName(context.applicationInfo.loadLabel(context.packageManager)).build())
        // VISIBILITY_SECRET hides the notification entirely on a secure lock screen.
        val visibility = if (NotificationSettings.getShowOnLockScreen()) NotificationCompat.VISIBILITY_PUBLIC else NotificationCompat.VISIBILITY_SECRET
        val homeId = YoModel.locationManager.resolveHomeId()
        val current = weatherJson(homeId, "current")
        // Null while no current weather is cached. The title then falls back to the app name.
        val temperature = JsonUtil.findString(current, "current/temperature/value")?.toDouble()
        val sky = JsonUtil.findString(current, "current/sky/clouds")?.let { MainUiController.skyName(it) }
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(if (temperature == null) context.applicationInfo.loadLabel(context.packageManager)
                else UnitSystem.formatTemperature(temperature) + "  " + LocationInfoCollection.getOrNull(homeId!!)?.name.orEmpty())
            .setContentText(sky)
            .setOngoing(true)
            .setVisibility(visibility)
        // The forecast line shows only for a license that is not free.
        if (NotificationSettings.getShowForecast() && !YoModel.licenseManager.isFree()) {
            // Up to 4 temperatures, joined by two spaces.
            val forecast = ForecastWeather.readTemperatures(weatherJson(homeId, "forecast"), 4).joinToString("  ") { UnitSystem.formatTemperature(it) }
            // A null sky is dropped, leaving only the forecast line.
            builder.setStyle(NotificationCompat.BigTextStyle().bigText(listOfNotNull(sky, forecast).joinToString("\n")))
        }
        manager.notify(NOTIFICATION_ID, builder.build())
    }

    /** The weather of [locationId] that the model keeps for [requestId] ("current" or "forecast"); null while it has none. */
    private fun weatherJson(locationId: String?, requestId: String): JsonObject? = locationId
        ?.let { WeatherManager.cache.getRecord(YoModel.locationManager.createWeatherRequest(it, requestId), false)?.json }
        ?.let { JsonUtil.parse(it) as? JsonObject }

    private companion object {
        /**
         * Changing this id creates a new channel and leaves the old one with its settings.
         */
        const val CHANNEL_ID = "prima"
        /**
         * A fixed id, so each show replaces the previous notification.
         */
        const val NOTIFICATION_ID = 1
    }
}

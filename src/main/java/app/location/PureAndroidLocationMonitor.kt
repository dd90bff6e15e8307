/*
 * Feeds device locations into the LocationMonitor base using only the platform LocationManager.
 * startUpdates registers one listener with the passive and network providers and, when GPS is
 * wanted, the GPS provider; the listener passes a fix on only when isBetterLocation ranks it above
 * currentBestLocation. The running flag pairs each start with exactly one stop, and resumeUpdates
 * re-registers so new settings apply. The start task reports each provider's last-known fix once
 * and then finishes.
 */
package app.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Criteria
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import androidx.core.location.LocationManagerCompat
import permission.PermissionChecker
import locale.LocaleManager
import geolocation.LocationFix
import geolocation.LocationMonitor
import geolocation.LocationStartTask
import rs.lib.mp.RsError
import core.Logger
import time.TimeUtil

class PureAndroidLocationMonitor(private val context: Context) : LocationMonitor() {
	private val locationManager: LocationManager
	private val locationListener: LocationListener
	/**
	 * True while the listener is registered; startLocationUpdates throws if it is already true and
	 * stopLocationUpdates throws if it is false, so callers check it first.
	 */
	private var running = false

	init {
		locationListener = object : LocationListener {
			override fun onLocationChanged(location: android.location.Location) {
				Logger.debug("onLocationChanged() " + "(" + location.latitude + ", " + location.longitude + ", acc=" + location.accuracy + ", provider=" + location.provider + ", time=" + TimeUtil.format(location.time) + ")")
				val newLocation = LocationFix(location)
				// Fixes that do not beat the current best are logged and dropped without being
				// dispatched.
				if (!isBetterLocation(newLocation, currentBestLocation)) {
					Logger.debug("NOT better location")
					return
				}
				dispatchLocation(newLocation)
			}

			override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
				Logger.debug("PureAndroidLocationMonitor.onStatusChanged(), provider=$provider, status=$status")
			}

			override fun onProviderEnabled(provider: String) {
			}

			override fun onProviderDisabled(provider: String) {
			}
		}

		// Both vals are assigned in init, the listener first.
		locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
	}

	/**
	 * Reports the device-wide location setting, not whether updates are running.
	 */
	override fun isEnabled(): Boolean = LocationManagerCompat.isLocationEnabled(locationManager)

	@SuppressLint("MissingPermission")
	override fun startUpdates() {
		startLocationUpdates()
	}

	override fun resumeUpdates() {
		// Does nothing when updates are not running.
		restartUpdates()
	}

	override fun doDispose() {
	}

	/**
	 * Throws when not running; stopMonitoring checks the flag before calling this.
	 */
	private fun stopLocationUpdates() {
		Logger.debug("stopLocationUpdates()")
		if (!this.running) throw IllegalStateException("location updates are not running")
		this.running = false
		this.locationManager.removeUpdates(this.locationListener)
	}

	/**
	 * Stopping first clears running, so the start check does not throw; the new start reads
	 * isGpsEnabled again. If permission has been lost, the stop still happens and running stays
	 * false.
	 */
	private fun restartUpdates() {
		if (this.running) {
			stopLocationUpdates()
			startLocationUpdates()
		}
	}

	@SuppressLint("MissingPermission")
	private fun startLocationUpdates() {

		val permissionChecker = PermissionChecker.instance
		// Without permission the error goes to reportError and running is left false, so a later
		// start can try again.
		if (!permissionChecker.hasPermission()) {
			val e = RsError("error", LocaleManager.translate("Permission required"))
			Logger.debug("startLocationUpdates(), error=$e")
			this.reportError(e)
			return
		}

		if (this.running) throw IllegalStateException("location updates already running")
		this.running = true

		// Defaults are coarse accuracy (2, Criteria's coarse constant), at most one update per
		// 300000 ms (5 minutes) and 500 m. With GPS on, fine (1) and 5000 ms apply, while the
		// distance stays 500 m.
		var accuracy = 2
		var minTimeMs = 300000L
		var minDistanceMeters = 500.0f
		val criteria = Criteria()

		if (this.isGpsEnabled) {
			accuracy = 1
			minTimeMs = 5000L
		}
		criteria.setAccuracy(accuracy)

		if (LocationMonitor.testMode) {
			// Test mode removes both limits, so every fix is delivered.
			minTimeMs = 0L
			minDistanceMeters = 0f
		}

		// minTimeMs holds milliseconds; dividing by 1000 logs seconds, e.g. 300000 logs 300.
		Logger.debug("startLocationUpdates(), minTimeSec=" + minTimeMs/1000 + ", minDistanceMeters=" + minDistanceMeters + ", criteria.accuracy=" + criteria.accuracy)

		try {
			// Each provider is registered only if enabled, and all use the same listener; GPS also
			// needs isGpsEnabled.
			if (this.locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
				this.locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, minTimeMs, minDistanceMeters, this.locationListener)
			}
			if (this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTimeMs, minDistanceMeters, this.locationListener)
			}
			if (this.isGpsEnabled && this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTimeMs, minDistanceMeters, this.locationListener)
			}
		} catch (e: IllegalStateException) {
			// The accuracy is logged with the exception, which is not rethrown.
			Logger.setValue("criteria.accuracy", criteria.accuracy)
			Logger.logException(e)
		}
	}

	override fun createStartTask(): LocationStartTask {

		return object : LocationStartTask() {

			@SuppressLint("MissingPermission")
			override fun doStart() {

				val permissionChecker = PermissionChecker.instance
				if (!permissionChecker.hasPermission()) {
					errorFinish(RsError("error", LocaleManager.translate("Permission required")))
					return
				}

				// GPS is queried only when isGpsEnabled.
				val providers = ArrayList<String>()
				providers.clear()
				providers.add(LocationManager.PASSIVE_PROVIDER)
				providers.add(LocationManager.NETWORK_PROVIDER)
				if (this@PureAndroidLocationMonitor.isGpsEnabled) {
					providers.add(LocationManager.GPS_PROVIDER)
				}

				for (provider in providers) {
					val locationAndroid = locationManager.getLastKnownLocation(provider)
					var locationFix: LocationFix? = null

					if (locationAndroid != null) {
						val fix = LocationFix(locationAndroid)
						// With null as the current best, isBetterLocation returns true, so every
						// non-null last-known fix is kept. A provider with no fix reports null.
						if (this@PureAndroidLocationMonitor.isBetterLocation(fix, null)) {
							locationFix = fix
						}
					}
					report(locationFix)
				}
				// done() is called once, after every provider has been reported.
				done()
			}
		}
	}

	override fun stopMonitoring() {
		if (this.running) stopLocationUpdates()
	}

	/** Determines whether one Location reading is better than the current Location fix. */
	fun isBetterLocation(location: LocationFix, currentBestLocation: LocationFix?): Boolean {
		if (currentBestLocation == null) {
			// A new location is always better than no location
			Logger.debug("currentBestLocation is null")
			return true
		}

		// Check whether the new location fix is newer or older
		val timeDelta = location.time - currentBestLocation.time
		val significantlyNewer = timeDelta > 600000L
		val significantlyOlder = timeDelta < -600000L
		// Inside the 10 minute window only the sign of the time difference matters.
		val newer = timeDelta > 0

		if (significantlyNewer) {
			Logger.debug("significantlyNewer")
			return true
		} else if (significantlyOlder) {
			Logger.debug("significantlyOlder")
			return false
		}

		// Check whether the new location fix is more or less accurate
		val accuracyDelta = location.accuracy - currentBestLocation.accuracy
		val acceptableAccuracy = location.accuracy < 500.0f
		val moreAccurate = !acceptableAccuracy && accuracyDelta < 0
		val lessAccurate = !acceptableAccuracy && accuracyDelta > 0
		val significantlyLessAccurate = !acceptableAccuracy && accuracyDelta > 200

		// Check if the old and new location are from the same provider
		val isFromSameProvider = location.location.provider == currentBestLocation.location.provider

		// Determine location quality using a combination of timeliness and accuracy
		val result = if (moreAccurate) {
			Logger.debug("moreAccurate")
			true
		} else if (newer && !lessAccurate) {
			Logger.debug("newer and NOT lessAccurate")
			true
		} else if (newer && !significantlyLessAccurate && isFromSameProvider) {
			Logger.debug("newer and NOT significantlyLessAccurate and sameProvider")
			true
		} else {
			Logger.debug("else")
			false
		}


		return result
	}
}

/*
 * Reports whether the device has a usable network and tells listeners when networks come and go.
 * The first use of the object runs init, which registers ConnectivityCallback for cellular, Wi-Fi,
 * VPN and Ethernet networks. The callback posts to the main thread before firing listeners.
 * isConnected() is a one-off query that the HTTP tasks use to tell a missing connection apart from
 * other load errors.
 */
package app.http

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.os.Build
import rs.lib.mp.event.Signal
import core.YoApp
import core.Logger
import core.MainThread

object NetworkMonitor {
    val listeners = Signal<Any>()
    private val connectivityReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == ConnectivityManager.CONNECTIVITY_ACTION) {
                listeners.fire()
            }
        }
    }

    init {
        registerCallback()
    }

    @SuppressLint("MissingPermission")
    private fun registerCallback() {
        val connectivityManager = YoApp.get().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val callback = ConnectivityCallback()
        val b = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_VPN)
            .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
        // Without the network-state permission, registration throws SecurityException. The
        // exception is logged, and listeners then get nothing from this callback.
        try {
            connectivityManager.registerNetworkCallback(b.build(), callback)
        } catch (e: SecurityException) {
            Logger.error("registerNetworkCallback() failed. Security Exception, $e")
        }
    }

    @SuppressLint("MissingPermission")
    fun isConnected(): Boolean {
        val connectivityManager: ConnectivityManager = YoApp.get().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val networkCapabilities: NetworkCapabilities?

            try {
                // A SecurityException here counts as connected, so callers report a load error
                // rather than no connection.
                networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            } catch (se: SecurityException) {
                Logger.logException(se)
                return true
            }

            // Null capabilities mean disconnected. Otherwise any one of the four listed transports
            // is enough.
            if (networkCapabilities == null) false else networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                    || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
        } else {
            // Before Android 10 the older NetworkInfo API decides, and each answer is logged at
            // debug level.
            val activeNetworkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
            val isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected
            Logger.debug("isConnected, Classic=$isConnected, activeNetwork=$activeNetworkInfo")
            isConnected
        }
    }

    class ConnectivityCallback : ConnectivityManager.NetworkCallback() {
        /**
         * ConnectivityManager calls this on its own thread. Posting moves the fire onto the main
         * thread, where the listeners run.
         */
        override fun onAvailable(network: Network) {
            MainThread.get().post {
                listeners.fire()
            }
        }

        /**
         * A lost network fires the same payload-free signal as a new one, so listeners must call
         * isConnected() to learn the current state.
         */
        override fun onLost(network: Network) {
            MainThread.get().post { listeners.fire() }
        }
    }

}

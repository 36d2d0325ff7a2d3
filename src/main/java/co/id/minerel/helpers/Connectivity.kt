/*
 * Reports the device's current network state from the active network info of ConnectivityManager.
 * The connectivity checks all go through getNetworkInfo. A missing or disconnected network gives
 * false, or the "Sinyal tidak aman" label. isConnectedFast maps the transport type, and the
 * subtype on mobile networks, to one of three fixed labels. isConnectedToThisServer probes a host
 * separately by running the system ping binary.
 */
package co.id.minerel.helpers

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager

import java.io.IOException

object Connectivity {

    fun getNetworkInfo(context: Context): NetworkInfo? {
        return try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            cm.activeNetworkInfo
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            null
        }
    }

    fun isConnected(context: Context): Boolean {
        val info = Connectivity.getNetworkInfo(context)
        // A null result means there is no active network, so this gives false.
        return info != null && info.isConnected
    }

    fun isConnectedWifi(context: Context):Boolean{
        val info = Connectivity.getNetworkInfo(context)
        return info != null && info.isConnected && info.type == ConnectivityManager.TYPE_WIFI
    }

    fun isConnectedMobile(context: Context):Boolean{
        val info = Connectivity.getNetworkInfo(context)
        return info != null && info.isConnected && info.type == ConnectivityManager.TYPE_MOBILE
    }

    fun isConnectedFast(context: Context):String{
        val info = Connectivity.getNetworkInfo(context)
        return if (info != null && info.isConnected) {
            Connectivity.isConnectionFast(info.type, info.subtype)
        } else {
            "Sinyal tidak aman"
        }
    }

    /**
     * Wifi always counts as good. Mobile networks depend on the subtype. Any other or null type
     * falls through to the final "Sinyal tidak aman".
     */
    fun isConnectionFast(type: Int?, subType: Int?): String {
        if (type == ConnectivityManager.TYPE_WIFI) {
            return "Wifi, Aman mengikuti lelang"
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            // A mobile subtype in neither list matches no branch and ends at the final return, so
            // it is treated as not good.
            when (subType) {
                TelephonyManager.NETWORK_TYPE_1xRTT
                    , TelephonyManager.NETWORK_TYPE_CDMA
                    , TelephonyManager.NETWORK_TYPE_EDGE
                    , TelephonyManager.NETWORK_TYPE_EVDO_0
                    , TelephonyManager.NETWORK_TYPE_GPRS
                    , TelephonyManager.NETWORK_TYPE_HSDPA
                    , TelephonyManager.NETWORK_TYPE_HSPA
                    , TelephonyManager.NETWORK_TYPE_UMTS
                    , TelephonyManager.NETWORK_TYPE_EHRPD
                    , TelephonyManager.NETWORK_TYPE_IDEN ->
                return "Sinyal tidak aman"

                // For example, an LTE subtype returns "Sinyal aman mengikuti lelang", while HSDPA
                // in the list above does not.
                TelephonyManager.NETWORK_TYPE_EVDO_A
                    , TelephonyManager.NETWORK_TYPE_HSUPA
                    , TelephonyManager.NETWORK_TYPE_EVDO_B
                    , TelephonyManager.NETWORK_TYPE_HSPAP
                    , TelephonyManager.NETWORK_TYPE_LTE ->
                return "Sinyal aman mengikuti lelang"
            }
        }
        return "Sinyal tidak aman"
    }

    fun isConnectedToThisServer(host: String): Boolean {
        val runtime = Runtime.getRuntime()
        try {
            // "-c 1" sends a single echo request. waitFor blocks the calling thread until ping
            // exits.
            val ipProcess = runtime.exec("/system/bin/ping -c 1 $host")
            val exitValue = ipProcess.waitFor()
            // ping exits with 0 only when a reply came back, so an unreachable or unknown host
            // gives false.
            return exitValue == 0
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        // Reached when ping could not be started or the wait was interrupted.
        return false
    }
}

package de.brineRia.app.Utils;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Abfragen zum Zustand des Geräts (Netzwerk, Standort)
 */
public class DevUtils {

    /**
     * @param context Context
     * @return true, wenn eine Netzwerkverbindung besteht
     */
    public static boolean isNetworkConnected(final Context context) {
        final ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = conMan.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * @param context Context
     * @return true, wenn GPS eingeschaltet ist
     */
    public static boolean isGpsEnabled(final Context context) {
        return getLocationManager(context).isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * @param context Context
     * @return true, wenn GPS oder die Netzwerk-Ortung eingeschaltet ist
     */
    public static boolean isLocationProviderEnabled(final Context context) {
        return isGpsEnabled(context) || getLocationManager(context).isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private static LocationManager getLocationManager(final Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}

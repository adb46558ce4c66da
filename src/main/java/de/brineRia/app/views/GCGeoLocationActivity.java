/*
 * Base activity that keeps the most recent GPS fix in currentLocation while it is in the
 * foreground. onResume registers for GPS updates only when DevUtils reports GPS as enabled,
 * onPause unregisters, and onLocationChanged stores each new fix; the provider and status
 * callbacks only log.
 */
package de.brineRia.app.views;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import de.brineRia.app.Utils.DevUtils;

public class GCGeoLocationActivity extends Activity implements LocationListener {

    /**
     * Lokales Objekt des LocationManager
     */
    protected LocationManager locMan;

    /**
     * Die zuletzt abgerufene Location
     */
    protected Location currentLocation;

    /**
     * Initialisiert den LocationManager
     */
    @SuppressWarnings("MissingPermission")
    protected void initLocationManager() {
        locMan = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Updates come at least 1 ms apart and only after moving 25 metres; this activity is the
        // listener, so onPause has to remove it again.
        locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1, 25f, this);
    }

    @Override
    public void onLocationChanged(Location location) {
        currentLocation = location;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // locMan is still null if GPS was off at every resume so far, so removeUpdates is skipped
        // then.
        if (locMan != null) {
            locMan.removeUpdates(this);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.i(this.getClass().getSimpleName(), "Provider disabled");
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.i(this.getClass().getSimpleName(), "Provider enabled");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (DevUtils.isGpsEnabled(this.getApplicationContext())) {
            initLocationManager();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.i(this.getClass().getSimpleName(), "Status changed");
    }
}

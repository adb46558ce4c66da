/*
 * Robolectric tests for GCGeoLocationActivity's use of the GPS provider. While resumed, the
 * activity listens for GPS updates and keeps the latest fix in currentLocation; on pause it
 * unregisters, and with GPS disabled it registers nothing. The field holds the shadow of the
 * application's LocationManager, through which each test switches the provider and feeds fixes.
 */
package de.brineRia.app.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GCGeoLocationActivityTest {

    private final ShadowLocationManager locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));

    @Test
    public void gpsFixesArriveWhileResumed() {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        final ActivityController<GCGeoLocationActivity> controller = Robolectric.buildActivity(GCGeoLocationActivity.class).setup();
        final GCGeoLocationActivity activity = controller.get();
        // Registration happens during setup, with the activity itself as the one GPS listener.
        assertEquals(List.of(activity), locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER));

        final Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.835);
        fix.setLongitude(10.785);
        locations.simulateLocation(fix);
        // simulateLocation hands the fix to listeners through the main looper; idling delivers it
        // before currentLocation is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(51.835, activity.currentLocation.getLatitude(), 1e-9);

        controller.pause();
        // Pausing removes the listener from every provider.
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void gpsOffAsksNoUpdates() {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        final GCGeoLocationActivity activity = Robolectric.buildActivity(GCGeoLocationActivity.class).setup().pause().get();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
        // With GPS off, locMan is null after setup and pause.
        assertNull(activity.locMan);
    }
}

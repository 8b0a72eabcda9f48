/*
 * Checks the home map using a location fix from Device and places seeded through
 * DeviceGeocoder.place. The camera must follow the fix, the address lines must show the nearest
 * place, and vehicle markers and the shortest ETA must appear. The my-location button must
 * recentre the map, and a later far-away fix must clear the markers. map() waits for getMapAsync's
 * callback to hand over the GoogleMap. Leaving for Settings must leave the fragment's handler with
 * nothing queued.
 */
package com.calvitro.client;

import android.location.Location;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class HomeMapTest {

    @Before
    public void device() {
        Device.setUp();
    }

    /** A fix centres the map, the geocoder names the centre, free vehicles and the shortest ETA show, my-location recentres; leaving ends the refresh. */
    @Test
    public void homeMapShowsPlaceVehiclesAndEta() {
        // The place lies a ten-thousandth of a degree from the fix below, and the fake geocoder
        // sorts by distance, so this place comes first.
        DeviceGeocoder.place("Anarkali Bazaar", "Old City", 31.5700, 74.3100);
        Device.account("03210000801");
        Default home = Device.signIn("03210000801");
        Fragment fragment = home.getSupportFragmentManager().findFragmentById(R.id.frame);
        GoogleMap map = map(fragment);
        Device.fix(31.5701, 74.3101);
        assertEquals(new LatLng(31.5701, 74.3101), map.getCameraPosition().target);
        TextView line1 = fragment.getView().findViewById(R.id.textView_Address_Line1);
        TextView line2 = fragment.getView().findViewById(R.id.textView_Address_Line2);
        assertEquals("Anarkali Bazaar", line1.getText().toString());
        assertEquals("Old City", line2.getText().toString());

        // Each try calls Device.later(5000), then reads the markers twice, 100 ms apart; a
        // non-empty list that did not change between reads is returned as settled.
        List<MarkerOptions> drawn = Device.waitFor("vehicles on the map", () -> {
            Device.later(5000);
            try {
                List<MarkerOptions> now = new ArrayList<>(map.markers);
                Thread.sleep(100);
                return !now.isEmpty() && now.equals(new ArrayList<>(map.markers)) ? now : null;
            } catch (ConcurrentModificationException | InterruptedException e) {
                return null;
            }
        });
        int shortest = 0;
        for (MarkerOptions m : drawn) {
            assertEquals(BitmapDescriptorFactory.fromResource(R.drawable.rikshwa), m.getIcon());
            float[] metres = new float[1];
            Location.distanceBetween(31.5701, 74.3101, m.getPosition().latitude, m.getPosition().longitude, metres);
            // The ETA in minutes assumes 10 km/h and truncates; for example, 2500 m is 2.5 km, or
            // 0.25 h, which gives 15 minutes.
            int minutes = (int) (metres[0] / 1000 / 10 * 60);
            // Vehicles closer than about 167 m give 0 minutes and are skipped; the smallest
            // non-zero value is kept.
            if (minutes != 0 && (shortest == 0 || minutes < shortest)) {
                shortest = minutes;
            }
        }
        // At least one vehicle must be a minute or more away, or there is no ETA to compare.
        assertFalse(shortest == 0);
        assertEquals(String.valueOf(shortest), ((TextView) fragment.getView().findViewById(R.id.txtETA)).getText().toString());

        // The camera is first moved away so that the button's recentring can be seen.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(31.50, 74.30), 15));
        Device.idle();
        fragment.getView().findViewById(R.id.btnMyLocation).performClick();
        Device.idle();
        assertEquals(new LatLng(31.5701, 74.3101), map.getCameraPosition().target);

        // a fix far from every vehicle: the next refresh clears the markers, not redraws the last answer
        Device.fix(31.30, 74.10);
        // Once the fix is far away, the next refresh must leave map.markers empty.
        Device.later(5000);
        Device.waitFor("no vehicles near the new fix", () -> map.markers.isEmpty());
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        Device.idle();
        // Leaving Home must remove every queued message and callback from the fragment's refresh
        // handler.
        assertFalse(((HomeFragment) fragment).handler.hasMessagesOrCallbacks());
    }

    static GoogleMap map(Fragment screen) {
        // A one-element array lets the callback lambda store the map, since the lambda can only
        // capture effectively final locals; waitFor returns the map once it is set.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        return Device.waitFor("the map", () -> map[0]);
    }
}

package com.calvitro.client;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.calvitro.client.bll.MyApplication;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import static com.calvitro.client.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    static final LatLng PICKUP = new LatLng(Device.LAT, Device.LON);
    static final LatLng MALL_ROAD = new LatLng(31.5546, 74.3287);

    /** Ride screens opened by a test; their poll timers run on real time, so they are stopped after it and the rides' vehicles freed. */
    static final List<FragmentJob> rides = new ArrayList<>();

    @Before
    public void device() {
        Device.setUp();
    }

    @After
    public void stopPolls() throws Exception {
        // This runs even after a failed test, so a booked vehicle is not left taken for the next
        // test.
        stopRides();
    }

    static void stopRides() throws Exception {
        // Each ride's timer is cancelled before its job is cancelled, so no poll fires against a
        // job that is already gone.
        for (FragmentJob ride : rides) {
            ride.timer.cancel();
            soap("cancel_Job_after_Accept", "jobID", ride.getIntent().getStringExtra("JobID"),
                    "clientID", ((MyApplication) ride.getApplication()).getClient_ID(), "reason_ID", "6");
        }
        // The list is static and shared by all tests, so it is cleared here to keep one test's
        // rides out of the next one's cleanup.
        rides.clear();
    }

    /** Ride Now, destination picked from suggestions, fare range, Clear, OK, waiting screen, then the assigned driver. */
    @Test
    public void booksARide() throws Exception {
        DestinationFragment screen = destination("03210000901");
        GoogleMap map = map(screen, R.id.Destination_Detail_Map);
        // Before a destination is chosen, only the pickup marker is shown.
        assertEquals(List.of(PICKUP), positions(map, R.drawable.droplet_client));

        AutocompletePrediction first = pick(screen, "mall");
        assertEquals("Mall Road", first.getPrimaryText(null).toString());
        TextView fare = screen.findViewById(R.id.txtApproxFair);
        // The distance text is cut to whole kilometres, so "12.7 km" gives km = 12 and the
        // expected fare "170 - 220 PKR" (12*10+50 to 12*10+100).
        int km = (int) Double.parseDouble(directions(MALL_ROAD, PICKUP)[1].replace(" km", ""));
        assertEquals((km * 10 + 50) + " - " + (km * 10 + 100) + " PKR", fare.getText().toString());
        assertEquals(List.of(PICKUP), positions(map, R.drawable.droplet_client));
        assertEquals(List.of(MALL_ROAD), positions(map, R.drawable.destination_client));

        screen.findViewById(R.id.clear).performClick();
        Device.idle();
        // Clear leaves a single space in the fare field, not an empty text.
        assertEquals(" ", fare.getText().toString());
        // Only the pickup marker remains, and the camera returns to it.
        assertEquals(1, map.markers.size());
        assertEquals(PICKUP, map.getCameraPosition().target);

        pick(screen, "Mall Road");
        FragmentJob job = ok(screen);
        // The driver's name shown on the ride screen is the key for finding the seeded vehicle
        // line; fields 2, 8, 9 and 10 then give plate, model, colour and rating.
        String[] vehicle = vehicle(text(job, R.id.txtDriverName));
        assertEquals(vehicle[2], text(job, R.id.txtDriverCarNumber));
        assertEquals(vehicle[8], text(job, R.id.txtDriverVechileModel));
        assertEquals(vehicle[9], text(job, R.id.txtCarColor));
        assertEquals(vehicle[10] + " Star", text(job, R.id.txtratDriverRatingBar));
    }

    /** Rule: create_New_Job refused (a ride already runs) shows the server's message; no answer shows the app's; both close the waiting screen. */
    @Test
    public void bookingRefusedOrUnanswered() throws Exception {
        // The seeded ride makes create_New_Job refuse the booking; the finally block cancels it so
        // its vehicle is free again.
        String ride = seedRide("03210000902")[0];
        try {
            DestinationFragment screen = destination("03210000902");
            pick(screen, "Liberty");
            screen.findViewById(R.id.btnOK).performClick();
            YourRide waiting = waitingScreen();
            Device.waitFor("the refusal", () -> "You already have a ride in progress.".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(waiting.isFinishing());

            ((MyApplication) screen.getApplication()).setEnd_URL("http://127.0.0.1:9/ws/client_ws.asmx");
            screen.findViewById(R.id.btnOK).performClick();
            waiting = waitingScreen();
            Device.waitFor("the app's message", () -> "Please Try Again.".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(waiting.isFinishing());
        } finally {
            cancel(ride, "03210000902");
        }
    }

    /** Rule: without the location permission, Ride Now takes the pickup from the map dragged to it. */
    @Test
    public void pickupWithoutLocationPermission() {
        // The denial overrides the grant from Device.setUp, which the @Before method has already
        // run.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Device.account("03210000903");
        Fragment fragment = Device.signIn("03210000903").getSupportFragmentManager().findFragmentById(R.id.frame);
        // The camera is moved first, so the pickup sent on with the next screen's intent can only
        // come from the map's target.
        HomeMapTest.map(fragment).animateCamera(CameraUpdateFactory.newLatLngZoom(MALL_ROAD, 16));
        Device.idle();
        fragment.getView().findViewById(R.id.home_btnBook).performClick();
        assertEquals(String.valueOf(MALL_ROAD.latitude), Device.nextActivity().getStringExtra("CurrentLocationLat"));
    }

    /** Signs in with a new account, centres the home map on the device and taps Ride Now. */
    static DestinationFragment destination(String mobile) {
        Device.account(mobile);
        Default home = Device.signIn(mobile);
        Fragment fragment = home.getSupportFragmentManager().findFragmentById(R.id.frame);
        HomeMapTest.map(fragment);
        // The fix is given again once the map is ready, so the home map centres on the device.
        Device.fix(Device.LAT, Device.LON);
        fragment.getView().findViewById(R.id.home_btnBook).performClick();
        return Device.follow(DestinationFragment.class);
    }

    /** Types into the destination field, picks the first suggestion and waits for its fare. */
    static AutocompletePrediction pick(DestinationFragment screen, String typed) {
        AutoCompleteTextView field = screen.findViewById(R.id.autocomplete_places);
        field.setText(typed);
        Device.waitFor("suggestions", () -> field.getAdapter().getCount() > 0);
        AutocompletePrediction first = (AutocompletePrediction) field.getAdapter().getItem(0);
        // The listener is called directly with position 0 and no views, so it must work from the
        // position alone.
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // Picking starts the fare lookup in the background; the test goes on only after the PKR
        // text appears.
        Device.waitFor("the fare", () -> text(screen, R.id.txtApproxFair).endsWith("PKR"));
        return first;
    }

    /** Taps OK: the waiting screen, then the ride's screen. */
    static FragmentJob ok(DestinationFragment screen) {
        screen.findViewById(R.id.btnOK).performClick();
        waitingScreen();
        return opened(Device.follow(FragmentJob.class));
    }

    static FragmentJob opened(FragmentJob ride) {
        // Recording the ride lets stopRides stop its timer and cancel its job after the test.
        rides.add(ride);
        return ride;
    }

    /** Creates the waiting screen the app has just started, before the booking's answer is handled. */
    static YourRide waitingScreen() {
        Intent intent;
        // Started activities that are not YourRide are skipped. If the queue runs out first, the
        // assertion below fails.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && !YourRide.class.getName().equals(intent.getComponent().getClassName()));
        assertTrue("the waiting screen opens", intent != null);
        // Robolectric only records the start, so the test builds the waiting screen itself from
        // the app's intent.
        return Robolectric.buildActivity(YourRide.class, intent).setup().get();
    }

    static GoogleMap map(FragmentActivity screen, int id) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(id)).getMapAsync(m -> map[0] = m);
        return Device.waitFor("the map", () -> map[0]);
    }

    static List<LatLng> positions(GoogleMap map, int icon) {
        // Markers are told apart only by their icon, so droplet_client gives pickups and
        // destination_client gives destinations.
        return map.markers.stream().filter(m -> m.getIcon().equals(BitmapDescriptorFactory.fromResource(icon)))
                .map(MarkerOptions::getPosition).collect(java.util.stream.Collectors.toList());
    }

    /** The Directions service's {time, distance} texts between two points. */
    static String[] directions(LatLng from, LatLng to) throws Exception {
        URL url = new URL("https://maps.googleapis.com/maps/api/directions/json?origin=" + from.latitude + "," + from.longitude
                + "&destination=" + to.latitude + "," + to.longitude + "&sensor=false&mode=driving");
        try (InputStream in = url.openConnection().getInputStream()) {
            JSONObject leg = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONArray("routes").getJSONObject(0).getJSONArray("legs").getJSONObject(0);
            return new String[] {leg.getJSONObject("duration").getString("text"), leg.getJSONObject("distance").getString("text")};
        }
    }

    /** The seeded vehicle line (vehicles.txt fields) of the driver with this name. */
    static String[] vehicle(String driverName) throws Exception {
        for (String line : Files.readAllLines(new File(Backend.findDir(), "data/vehicles.txt").toPath())) {
            String[] f = line.split(";");
            // Comment lines and lines with fewer than seven fields are skipped; field 6 holds the
            // driver's name.
            if (!line.startsWith("#") && f.length > 6 && f[6].equals(driverName)) {
                return f;
            }
        }
        throw new AssertionError("no seeded driver named " + driverName);
    }

    /** One SOAP call to the backend: the reply's Status, ErrorCode, ErrorToShow, ErrorStack, Extra. */
    static String[] soap(String operation, String... namesAndValues) throws Exception {
        SoapObject request = new SoapObject("http://tempuri.org/", operation);
        // Arguments alternate name and value. An odd count makes namesAndValues[i + 1] go out of
        // range.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            request.addProperty(namesAndValues[i], namesAndValues[i + 1]);
        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // dotNet sets the envelope for a .NET-style service, which the tempuri namespace and SOAP
        // action here are built for.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        new HttpTransportSE(Device.backend().soapUrl()).call("http://tempuri.org/" + operation, envelope);
        // The reply is taken apart three levels deep to reach its first row; the five named
        // columns are read from that row.
        SoapObject row = (SoapObject) ((SoapObject) ((SoapObject) envelope.getResponse()).getProperty(1)).getProperty(0);
        row = (SoapObject) row.getProperty(0);
        String[] cols = {"Status", "ErrorCode", "ErrorToShow", "ErrorStack", "Extra"};
        String[] values = new String[5];
        for (int i = 0; i < 5; i++) {
            values[i] = row.getProperty(cols[i]).toString();
        }
        return values;
    }

    /** Seeds an account with a ride booked from the device's point to Mall Road (as booked before); gives the job's fields. */
    static String[] seedRide(String mobile) throws Exception {
        Device.account(mobile);
        String[] job = soap("create_New_Job", "Client_ID", client(mobile), "Description", "seeded",
                "Current_Lat", String.valueOf(Device.LAT), "Current_Lon", String.valueOf(Device.LON),
                "Destination_Lat", String.valueOf(MALL_ROAD.latitude), "Destination_Lon", String.valueOf(MALL_ROAD.longitude));
        // The ErrorToShow text is the assertion message, so a refused seed shows the server's
        // reason.
        assertEquals(job[2], "1", job[0]);
        // The first dash-separated field of Extra is the job id, which the refusal test passes to
        // cancel.
        return job[4].split("-");
    }

    /** The backend's client id of the account with this number. */
    static String client(String mobile) throws Exception {
        // The client id is the first pipe-separated field of the Extra in sign_In's reply.
        return soap("sign_In", "MobileNumber", mobile, "Password", "secret", "SigninSource", "mobile")[4].split("\\|")[0];
    }

    /** Frees the seeded ride's vehicle for the other tests. */
    static void cancel(String job, String mobile) throws Exception {
        soap("cancel_Job_after_Accept", "jobID", job, "clientID", client(mobile), "reason_ID", "6");
    }
}

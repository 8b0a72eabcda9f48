/*
 * Exercises the ride flow against the running backend, from booking through the live status screen
 * to the fare screen, plus cancelling and restoring a ride. Each test books or seeds a ride under
 * its own mobile number, using the `book` helper or `BookingTest.seedRide`. It then drives the
 * screens by clicks and waits on `Device.waitFor` until polled text or dialogs appear. Expected
 * texts are rebuilt from `BookingTest.directions`, so assertions follow whatever route times and
 * distances the directions lookup returns. `Device.setUp` runs before each test and
 * `BookingTest.stopRides` after it, pass or fail.
 */
package com.calvitro.client;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.RatingBar;

import com.calvitro.client.bll.MyApplication;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.TimerTask;

import static com.calvitro.client.BookingTest.MALL_ROAD;
import static com.calvitro.client.BookingTest.PICKUP;
import static com.calvitro.client.BookingTest.directions;
import static com.calvitro.client.BookingTest.positions;
import static com.calvitro.client.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RideTest {

    @Before
    public void device() {
        Device.setUp();
    }

    @After
    public void stopPolls() throws Exception {
        BookingTest.stopRides();
    }

    /**
     * Opens the destination screen for the number, picks Mall Road and confirms, returning the
     * ride screen that `BookingTest.ok` yields.
     */
    static FragmentJob book(String mobile) {
        DestinationFragment screen = BookingTest.destination(mobile);
        BookingTest.pick(screen, "Mall Road");
        return BookingTest.ok(screen);
    }

    /** Call Captain dials the driver; the cancel dialog closed unused, the poll shows 400, 600 and 800 as the hub reports them, and 910 opens the fare screen. */
    @Test
    public void followsTheRide() throws Exception {
        FragmentJob job = book("03210001001");
        // Looks up the vehicle record by the driver name the screen shows; `vehicle[7]` is then
        // expected as the dialled number.
        String[] vehicle = BookingTest.vehicle(text(job, R.id.txtDriverName));
        job.findViewById(R.id.btnCallCaptain).performClick();
        Intent call = Device.nextActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + vehicle[7], call.getDataString());
        // Opens the cancel dialog and dismisses it unused, so the ride keeps running for the
        // status waits below.
        job.findViewById(R.id.btnCancelRide).performClick();
        Device.idle();
        ShadowDialog.getLatestDialog().cancel();

        GoogleMap map = BookingTest.map(job, R.id.Driver_Detail_Map);
        // The text prefix tells the statuses apart: "Your Captain is" for 400, the arrival
        // sentence for 600 and "Your Destination is" for 800, each awaited in that order.
        Device.waitFor("status 400", () -> text(job, R.id.txtDriverTime).startsWith("Your Captain is "));
        List<LatLng> driver = positions(map, R.drawable.rikshwa);
        assertEquals(List.of(PICKUP), positions(map, R.drawable.droplet_client));
        // `directions` gives the time at index 0 and the distance at index 1, measured here from
        // pickup to the driver's marker.
        String[] away = directions(PICKUP, driver.get(0));
        assertEquals("Your Captain is " + away[0] + " away", text(job, R.id.txtDriverTime));
        assertEquals(away[1] + " away", text(job, R.id.txtDriverDistance));

        Device.waitFor("status 600", () -> text(job, R.id.txtDriverTime).equals("Your Rikshaw has Arrived"));
        // At 600 cancelling is disabled and the driver marker sits on the pickup point.
        assertFalse(job.findViewById(R.id.btnCancelRide).isEnabled());
        assertEquals(List.of(PICKUP), positions(map, R.drawable.rikshwa));

        Device.waitFor("status 800", () -> text(job, R.id.txtDriverTime).startsWith("Your Destination is "));
        driver = positions(map, R.drawable.rikshwa);
        // At 800 the client marker moves from pickup to Mall Road, and the time is measured from
        // the driver to the destination.
        assertEquals(List.of(MALL_ROAD), positions(map, R.drawable.droplet_client));
        assertEquals("Your Destination is " + directions(driver.get(0), MALL_ROAD)[0] + " away", text(job, R.id.txtDriverTime));

        // Status 910 opens the fare screen with the same JobID and finishes the ride screen.
        FragmentJobFinished finished = Device.follow(FragmentJobFinished.class);
        assertEquals(job.getIntent().getStringExtra("JobID"), finished.getIntent().getStringExtra("JobID"));
        assertTrue(job.isFinishing());

        // the next ride, booked from home, shows its own status, not the last one of this ride
        Fragment home = Robolectric.buildActivity(Default.class).setup().get().getSupportFragmentManager().findFragmentById(R.id.frame);
        HomeMapTest.map(home);
        Device.fix(Device.LAT, Device.LON);
        home.getView().findViewById(R.id.home_btnBook).performClick();
        DestinationFragment again = Device.follow(DestinationFragment.class);
        BookingTest.pick(again, "Mall Road");
        FragmentJob next = BookingTest.ok(again);
        // Waits on the new screen's own text view, so it passes only once the new ride reports
        // 400.
        Device.waitFor("the next ride's status 400", () -> text(next, R.id.txtDriverTime).startsWith("Your Captain is "));
    }

    /** Submit with no reason is refused; a picked reason cancels the ride on the server and opens Default. */
    @Test
    public void cancelsWithAReason() throws Exception {
        FragmentJob job = book("03210001101");
        job.findViewById(R.id.btnCancelRide).performClick();
        Device.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Submitting before any radio button is picked must show the toast and leave the dialog
        // open.
        dialog.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please select any option.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.radiobtn4).performClick();
        dialog.findViewById(R.id.btnSubmit).performClick();
        Device.follow(Default.class);
        String client = ((MyApplication) job.getApplication()).getClient_ID();
        // Index 2 of the SOAP answer holds the server's message; it confirms the cancel reached
        // the server and not only the screen.
        assertEquals("You have no ride in progress.", BookingTest.soap("get_Running_Job_Details", "Client_ID", client)[2]);
    }

    /** The finished ride's fare lines, time, distance, addresses and markers; a rating unanswered asks again; sent, thanked, and Default opens. */
    @Test
    public void showsFareAndRates() throws Exception {
        book("03210001201");
        // Booking alone is enough here; the ride runs through to 910 and the fare screen is
        // followed to.
        FragmentJobFinished screen = Device.follow(FragmentJobFinished.class);
        Device.waitFor("the fare", () -> text(screen, R.id.txtFairTotal).endsWith(" PKR"));
        // Worked example: a route of "5.0 km" gives a moving price of 50 PKR, a total of 100 PKR,
        // and 720 s shown as "0h 12m 0s".
        String km = directions(PICKUP, MALL_ROAD)[1].replace(" km", "");
        long moving = Math.round(Double.parseDouble(km) * 10);
        long seconds = Math.round(Double.parseDouble(km) / 25 * 3600);
        assertEquals(km + " km", text(screen, R.id.txtFairRideDistance));
        assertEquals("50 PKR", text(screen, R.id.txtFairStartingPrice));
        assertEquals(moving + " PKR", text(screen, R.id.txtFairMovingPrice));
        assertEquals("0 PKR", text(screen, R.id.txtFairWaitingPrice));
        assertEquals((50 + moving) + " PKR", text(screen, R.id.txtFairTotal));
        assertEquals(seconds / 3600 + "h " + seconds % 3600 / 60 + "m " + seconds % 60 + "s", text(screen, R.id.txtFairTotalTime));
        assertEquals("Near Gulberg Main Boulevard", text(screen, R.id.txtFairSrartingAddress));
        assertEquals("Near Charing Cross", text(screen, R.id.txtFairEndingAddress));
        assertEquals(List.of(PICKUP, MALL_ROAD), positions(BookingTest.map(screen, R.id.Fair_Detail_Map), R.drawable.droplet_client));

        MyApplication app = (MyApplication) screen.getApplication();
        String url = app.getEnd_URL();
        // Points the service at a local port that is not expected to answer, so the first rating
        // attempt fails with "Please try again." before the real URL is restored.
        app.setEnd_URL("http://127.0.0.1:9/ws/client_ws.asmx");
        screen.findViewById(R.id.btnFinishRide).performClick();
        Device.waitFor("no answer shown", () -> "Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        app.setEnd_URL(url);
        ((RatingBar) screen.findViewById(R.id.ratingBar)).setRating(4);
        screen.findViewById(R.id.btnFinishRide).performClick();
        Device.waitFor("thanks", () -> "Thanks for your feedback.".equals(ShadowToast.getTextOfLatestToast()));
        Device.follow(Default.class);
    }

    /** Rule: a failed fare fetch (the ride has not finished, or no answer) offers Retry, and Retry fetches again. */
    @Test
    public void fareFetchFailureOffersRetry() throws Exception {
        // `seedRide` returns the ride id at index 0; the finally block cancels it whether or not
        // the asserts pass.
        String ride = BookingTest.seedRide("03210001202")[0];
        try {
            Device.start();
            // Opens the fare screen for a ride that is still running, so the first fare fetch
            // fails and offers Retry.
            FragmentJobFinished screen = Robolectric.buildActivity(FragmentJobFinished.class,
                    new Intent().putExtra("JobID", ride)).setup().get();
            AlertDialog offer = Device.waitFor("the retry offer", RideTest::retryOffer);
            Dialog first = offer;
            assertEquals("Retry", offer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Compares by identity with the first offer, so only a newly shown dialog counts as
            // the answer to Retry.
            AlertDialog again = Device.waitFor("the offer again", () -> retryOffer() != first ? retryOffer() : null);
            assertNotSame(first, again);
            // The total stays empty while no fetch has succeeded.
            assertEquals("", text(screen, R.id.txtFairTotal));
            ((MyApplication) screen.getApplication()).setEnd_URL("http://127.0.0.1:9/ws/client_ws.asmx");
            again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Device.waitFor("the offer with no answer", () -> retryOffer() != again ? retryOffer() : null);
        } finally {
            BookingTest.cancel(ride, "03210001202");
        }
    }

    /** Signing in while a ride runs restores that ride's screen; a destroyed ride screen stops polling. */
    @Test
    public void restoresARunningRide() throws Exception {
        String ride = BookingTest.seedRide("03210001301")[0];
        Device.signIn("03210001301");
        FragmentJob job = BookingTest.opened(Device.follow(FragmentJob.class));
        assertEquals(ride, job.getIntent().getStringExtra("JobID"));
        assertEquals(ride, ((MyApplication) job.getApplication()).getJob_ID());
        String[] vehicle = BookingTest.vehicle(text(job, R.id.txtDriverName));
        assertEquals(vehicle[2], text(job, R.id.txtDriverCarNumber));
        // Builds a second ride screen from the same intent and destroys it at once.
        FragmentJob gone = Robolectric.buildActivity(FragmentJob.class, job.getIntent()).setup().destroy().get();
        // A `java.util.Timer` throws `IllegalStateException` on `schedule` once cancelled, so this
        // proves destroy cancelled the screen's timer.
        assertThrows(IllegalStateException.class, () -> gone.timer.schedule(new TimerTask() { public void run() { } }, 0));
    }

    /**
     * Returns the latest dialog only while it is a showing `AlertDialog`, else null, meaning no
     * offer is up yet.
     */
    private static AlertDialog retryOffer() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }
}

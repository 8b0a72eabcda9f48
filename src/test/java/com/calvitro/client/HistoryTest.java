/*
 * Checks My Rides. A finished ride gives one row whose fields match the server's fare details, a
 * record with no time stamp still gives a row without a date, and with no rides the server's
 * message is toasted. finishedRide books a ride through BookingTest.seedRide, then polls the
 * ClientHub over a SignalR websocket until the job status holds 910. myRides signs in, taps My
 * Rides in the drawer and returns the screen that was started.
 */
package com.calvitro.client;

import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.transport.WebsocketTransport;

import static com.calvitro.client.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Before
    public void device() {
        Device.setUp();
    }

    /** My Rides lists one row per finished ride, with its date, addresses, prices, times and distance. */
    @Test
    public void listsFinishedRides() throws Exception {
        // The ride is finished before My Rides opens, so the list loaded on opening already holds
        // it.
        String[] ride = finishedRide("03300000011");
        HistoryFragment history = myRides("03300000011");
        ListView list = history.findViewById(R.id.listView);
        // The adapter stays null until the list arrives, so the test waits for it.
        Device.waitFor("the ride list", () -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The fifth element of the SOAP answer is split on |; fields 2, 5, 6, 9, 10 and 11 feed
        // the row's text, with units added.
        String[] fare = BookingTest.soap("get_Fare_Details", "jobID", ride[0])[4].split("\\|");
        assertEquals(fare[2], text(row, R.id.txtStartingAddress));
        assertEquals(fare[5], text(row, R.id.txtEndingAddress));
        assertEquals(fare[6] + " PKR", text(row, R.id.txtStartingPrice));
        assertEquals(fare[9] + " PKR", text(row, R.id.txtTotalFare));
        assertEquals(fare[10] + " sec", text(row, R.id.txtRideTime));
        assertEquals(fare[11] + " K/ms", text(row, R.id.txtRideDistance));
        assertTrue(text(row, R.id.txtDateTime).length() > 0);
        // the same ride without its time stamp: the row still shows, with no date
        String[] undated = {((CustomListView) list.getAdapter()).userdata[0].replaceAll("[^|]*$", "")};
        // The adapter is built directly over that one record, with a count of 1, so no server call
        // is involved.
        row = new CustomListView(history, undated, 1).getView(0, null, list);
        assertEquals(fare[9] + " PKR", text(row, R.id.txtTotalFare));
        assertEquals("", text(row, R.id.txtDateTime));
    }

    /** Rule: with no finished ride the server's message is shown. */
    @Test
    public void showsTheServersMessageWithoutRides() {
        Device.account("03300000012");
        myRides("03300000012");
        // The toast appears only after the server answers, so the test polls for it instead of
        // asserting at once.
        Device.waitFor("the server's message", () -> "No rides found.".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static HistoryFragment myRides(String mobile) {
        Default home = Device.signIn(mobile);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_myrides, 0);
        // Device.follow gives the HistoryFragment activity that the drawer entry started.
        return Device.follow(HistoryFragment.class);
    }

    /** A ride booked for a new account and driven by the drivers' side to its end (910); gives the job's fields. */
    static String[] finishedRide(String mobile) throws Exception {
        String[] job = BookingTest.seedRide(mobile);
        HubConnection hub = new HubConnection(Device.backend().hubUrl());
        HubProxy proxy = hub.createHubProxy("ClientHub");
        hub.start(new WebsocketTransport(hub.getLogger())).get();
        String status;
        // Each invoke blocks on get() until the hub answers with job[0] and job[3]'s status; the
        // loop has no delay and repeats until the text holds 910{-}.
        do {
            status = proxy.invoke(String.class, "get_DriverLocation_JobStatus", job[0], job[3]).get();
        } while (!status.contains("910{-}"));
        // The hub connection is stopped only once the ride has ended.
        hub.stop();
        return job;
    }
}

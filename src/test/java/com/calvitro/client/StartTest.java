/*
 * Checks the splash screen's start-up path and the hub connection service. Covered cases are a
 * normal start to `Signin`, hub reconnection rules on `SignalRService`, the no-network dialog, a
 * device without mobile network info, and the forced update to the store. Network state is set on
 * the shadowed `ConnectivityManager` before the splash is built. Backend switches changed by a
 * test are set back in finally blocks.
 */
package com.calvitro.client;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.calvitro.client.bll.MyApplication;
import com.calvitro.client.bll.SignalRService;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.hubs.HubConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Application app;

    @Before
    public void device() {
        app = Device.setUp();
    }

    /** The splash stores Remote Config, connects the hub, starts location and opens Signin. */
    @Test
    public void startsUpToSignin() {
        Signin signin = Device.start();
        MyApplication state = (MyApplication) signin.getApplication();
        assertEquals(Device.backend().soapUrl(), state.getEnd_URL());
        assertEquals("8558", state.getVerification_SMS_Source_Number());
        assertTrue(state.mService.signalRService_status);
        // A location fix must reach the application's current latitude, stored as text.
        Device.fix(31.5, 74.3);
        assertEquals("31.5", state.getCurrent_Lat());
    }

    /** Rules: a new start closes the connection it replaces; a dropped one is rebuilt by the 2 s check as the signed-in client's; after destroy nothing reconnects. */
    @Test
    public void reconnectsWhenTheHubDisconnects() throws Exception {
        Device.account("03170000001");
        MyApplication state = (MyApplication) Device.signIn("03170000001").getApplication();
        SignalRService service = state.mService;
        // True while the hub lists the signed-in client's id among its clients.
        Supplier<Boolean> known = () -> Device.backend().hubClients().contains(state.getClient_ID());
        Device.waitFor("the client on the hub", known);
        HubConnection first = service.mHubConnection;
        service.onStartCommand(null, 0, 2);  // as Signin's startService reaches the running service
        // Restarting must first remove the client from the hub, then build a new connection that
        // reaches Connected.
        Device.waitFor("the replaced connection closed", () -> !known.get());
        Device.waitFor("the new connection", () -> service.mHubConnection != first && service.mHubConnection.getState() == ConnectionState.Connected);
        HubConnection dropped = service.mHubConnection;
        // A dropped connection must be replaced and the client must appear on the hub again.
        dropped.disconnect();
        Device.waitFor("a new hub connection", () -> service.mHubConnection != dropped && service.signalRService_status);
        Device.waitFor("the client on the hub again", known);

        Device.idle();
        // After destroy, waiting past the 2 s check and letting the looper run must leave the same
        // connection object in place.
        service.onDestroy();
        HubConnection stopped = service.mHubConnection;
        Thread.sleep(2500);
        Device.idle();
        Thread.sleep(500);
        assertSame(stopped, service.mHubConnection);
    }

    /** Without network, the dialog's Ok shows Retry and Call, Call dials the call centre. */
    @Test
    public void callsTheCallCentreWithoutNetwork() {
        ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks both mobile and Wi-Fi as disconnected, so the splash sees no network.
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(net).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        AlertDialog dialog = Device.waitFor("the no-network dialog", () -> (AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals("No Internet Connection", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Ok on the dialog reveals the button layout with Retry and Call.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.Layout_button).getVisibility());
        splash.findViewById(R.id.btnCall).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:042111222333", call.getDataString());
    }

    /** Rule: a Wi-Fi-only device (no mobile network info) starts up to Signin. */
    @Test
    public void startsWithoutAMobileRadio() {
        ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No mobile network info at all, with only Wi-Fi connected, must not stop the start.
        shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Device.start();
    }

    /** Rule: a published version that differs, with Client_App_Force_Update "1", opens the store page; a store page showing no version opens Signin. */
    @Test
    public void forcedUpdateOpensTheStore() {
        String published = Device.backend().publishedVersion();
        // A published version of "2.0" with forced update on opens the store page for the app's
        // package.
        Device.backend().setPublishedVersion("2.0");
        Device.backend().setForceUpdate("1");
        try {
            Robolectric.buildActivity(SplashScreen.class).setup();
            Intent store = Device.nextActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=com.calvitro.client", store.getDataString());
            // With no published version on the page, the next start must reach Signin despite
            // forced update still being on.
            Device.backend().setPublishedVersion(null);
            Device.start();
        } finally {
            // Restores the published version and turns forced update off, whatever the asserts
            // did.
            Device.backend().setPublishedVersion(published);
            Device.backend().setForceUpdate("0");
        }
    }
}

/*
 * Covers signing in by number and password against the backend, the saved login on restart and its
 * Auto_Login switch, the permission answer, input refusals, and a reply without rows. Each test
 * registers or uses its own number via `Device.account`. The last test swaps the service URL for a
 * local `HttpServer`, so the app's parsing of a crafted SOAP reply can be checked in isolation.
 */
package com.calvitro.client;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.calvitro.client.bll.MyApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void device() {
        Device.setUp();
    }

    @Test
    public void signsInWithNumberAndPassword() throws Exception {
        Device.account("03110000001");
        // Besides the number, the client id stored in the application must match the one the
        // backend holds for this number.
        Default home = Device.signIn("03110000001");
        assertEquals("03110000001", ((MyApplication) home.getApplication()).getClient_Number());
        assertEquals(BookingTest.client("03110000001"), ((MyApplication) home.getApplication()).getClient_ID());
    }

    /** The saved login signs in by itself on the next start; Auto_Login "0" clears it. */
    @Test
    public void savedLoginSignsInOnNextStartUnlessAutoLoginIsOff() {
        Device.account("03110000002");
        Device.signIn("03110000002");
        // A second start with the saved login must reach Default without typing, and the backend
        // must have recorded this device's IMEI for the number.
        Device.start();
        Default home = Device.follow(Default.class);
        assertEquals("03110000002", ((MyApplication) home.getApplication()).getClient_Number());
        assertEquals("356938035643809", Device.backend().imei("03110000002"));
        // With Auto_Login "0" the next start must clear `User_LoggedIn` and leave the number field
        // empty; the finally block sets it back to "1" even if an assert fails.
        Device.backend().setAutoLogin("0");
        try {
            Signin signin = Device.start();
            assertEquals(0, signin.getSharedPreferences("loginPrefs", 0).getInt("User_LoggedIn", 0));
            assertEquals("", Device.text(signin, R.id.activity_signin_txt_number));
        } finally {
            Device.backend().setAutoLogin("1");
        }
    }

    /** Rule: the answer to the permission request warns when any is denied; one without results (interrupted) is taken. */
    @Test
    public void warnsWhenAnyPermissionIsDenied() {
        Signin signin = Device.start();
        // An answer with empty arrays, as when the request is interrupted, must not warn; only the
        // later mixed answer, with one permission denied, sets the toast.
        signin.onRequestPermissionsResult(123, new String[0], new int[0]);
        signin.onRequestPermissionsResult(123, new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS},
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
    }

    /** Rules: empty number or password, and a wrong password, are refused with their messages. */
    @Test
    public void refusesEmptyFieldsAndWrongPassword() {
        Device.account("03110000003");
        Signin signin = Device.start();
        // Both fields are still empty here, so the click is refused locally without a server call.
        signin.findViewById(R.id.activity_signin_btn_signin).performClick();
        assertEquals("Please enter your number or password", ShadowToast.getTextOfLatestToast());
        ((TextView) signin.findViewById(R.id.activity_signin_txt_number)).setText("03110000003");
        ((TextView) signin.findViewById(R.id.activity_signin_txt_password)).setText("wrong");
        signin.findViewById(R.id.activity_signin_btn_signin).performClick();
        Device.waitFor("the refusal", () -> "Invalid Email or Password. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Rule: a reply whose data set has no rows is taken as a failure, with the app's message. */
    @Test
    public void replyWithoutRowsIsAServerError() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is then read back for the app's URL.
        HttpServer service = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        service.createContext("/", exchange -> {
            asked.incrementAndGet();
            // A well-formed `sign_In` reply whose schema and diffgram carry no table rows.
            byte[] reply = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                    + "<sign_InResponse xmlns=\"http://tempuri.org/\"><sign_InResult><xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"><xs:element/></xs:schema>"
                    + "<diffgr:diffgram xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\"/></sign_InResult></sign_InResponse></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
            // The fixed content length lets the client read the whole body before the exchange
            // closes.
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        service.start();
        try {
            Signin signin = Device.start();
            ((MyApplication) signin.getApplication()).setEnd_URL("http://127.0.0.1:" + service.getAddress().getPort() + "/ws/client_ws.asmx");
            ((TextView) signin.findViewById(R.id.activity_signin_txt_number)).setText("03110000004");
            ((TextView) signin.findViewById(R.id.activity_signin_txt_password)).setText("secret");
            signin.findViewById(R.id.activity_signin_btn_signin).performClick();
            Device.waitFor("the app's message", () -> "Internal server error.".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(1, asked.get());
        } finally {
            // Stops the server at once in every case, so the port is released even when the wait
            // fails.
            service.stop(0);
        }
    }
}

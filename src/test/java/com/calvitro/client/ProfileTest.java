/*
 * Checks the profile update in Settings. The fields are filled from the signed-in account, and a
 * saved name is confirmed by signing in again through SOAP. An empty password or name is refused
 * on the screen, and a wrong password gets the server's message. A failed request that finishes
 * after the user has left must not crash the app. settings() creates and signs in a new account,
 * picks Settings in the drawer and waits for SettingsFragment's view in the home frame.
 */
package com.calvitro.client;

import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import com.calvitro.client.bll.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static com.calvitro.client.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void device() {
        Device.setUp();
    }

    /** Settings shows the account's fields; update_Profile saves the new name and the home screen opens. */
    @Test
    public void updatesTheProfile() throws Exception {
        View settings = settings("03300000021");
        // These values are the new account's fields: its name, an e-mail built from the mobile
        // number, and the number itself.
        assertEquals("Test Rider", text(settings, R.id.edt_Update_Name));
        assertEquals("03300000021@mail.example", text(settings, R.id.edt_Update_Email));
        assertEquals("03300000021", text(settings, R.id.edt_Update_Number));
        ((TextView) settings.findViewById(R.id.edt_Update_Name)).setText("Renamed Rider");
        ((TextView) settings.findViewById(R.id.edt_Update_Password)).setText("secret");
        settings.findViewById(R.id.btnUpdateProfile).performClick();
        // After a successful save the home screen is started; the toast is checked once it is
        // there.
        Device.follow(Default.class);
        assertEquals("Updated Successfully", ShadowToast.getTextOfLatestToast());
        // Signing in again with the new password and reading field 1 of the answer's fifth element
        // shows the server kept the new name.
        assertEquals("Renamed Rider", BookingTest.soap("sign_In", "MobileNumber", "03300000021", "Password", "secret", "SigninSource", "mobile")[4].split("\\|")[1]);
    }

    /** Rules: an empty password or name is refused on the screen; a wrong password gets the server's message. */
    @Test
    public void refusesEmptyFieldsAndWrongPassword() {
        View settings = settings("03300000022");
        // The password field starts empty, so this first click must be refused.
        settings.findViewById(R.id.btnUpdateProfile).performClick();
        assertEquals("Please enter your password and name", ShadowToast.getTextOfLatestToast());
        ((TextView) settings.findViewById(R.id.edt_Update_Password)).setText("secret");
        ((TextView) settings.findViewById(R.id.edt_Update_Name)).setText("");
        // The toasts are reset so the second check cannot pass on the first toast.
        ShadowToast.reset();
        settings.findViewById(R.id.btnUpdateProfile).performClick();
        assertEquals("Please enter your password and name", ShadowToast.getTextOfLatestToast());
        ((TextView) settings.findViewById(R.id.edt_Update_Name)).setText("Test Rider");
        ((TextView) settings.findViewById(R.id.edt_Update_Password)).setText("wrong");
        settings.findViewById(R.id.btnUpdateProfile).performClick();
        // This message comes from the server after a request, so the test polls for it.
        Device.waitFor("the server's message", () -> "Wrong password.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Rule: an update that fails after the user has left Settings ends quietly; the app goes on. */
    @Test
    public void failedUpdateAfterLeavingCrashesNothing() {
        View settings = settings("03300000023");
        Default home = (Default) settings.getContext();
        ((MyApplication) home.getApplication()).setEnd_URL("http://127.0.0.1:1/ws/client_ws.asmx");
        // A paused executor holds AsyncTask background work until runAll, so the request runs only
        // after Settings has been left.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ((TextView) settings.findViewById(R.id.edt_Update_Password)).setText("secret");
        settings.findViewById(R.id.btnUpdateProfile).performClick();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_home, 0);
        Device.idle();
        // The request now runs and fails; idling then delivers its result on the main thread after
        // Settings is gone.
        background.runAll();
        Device.idle();
        // Home must still show HomeFragment, showing the late failure changed nothing.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof HomeFragment);
    }

    /** Signs in a new account and picks Settings in the drawer; gives the settings screen in the home frame. */
    private static View settings(String mobile) {
        Device.account(mobile);
        Default home = Device.signIn(mobile);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        Device.idle();
        // The view is returned only once the frame holds SettingsFragment; until then waitFor gets
        // null and keeps polling.
        return Device.waitFor("the settings screen", () -> home.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof SettingsFragment
                ? home.getSupportFragmentManager().findFragmentById(R.id.frame).getView() : null);
    }
}

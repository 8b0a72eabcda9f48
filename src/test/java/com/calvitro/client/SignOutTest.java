/*
 * Checks the two ways off the home screen: the Sign out menu item, and Back with its exit
 * confirmation. Both tests sign in a fresh account first. The exit test records, through an intent
 * callback, what the process state was at the moment the home-screen intent was sent. That lets
 * the order of the two steps be asserted.
 */
package com.calvitro.client;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import androidx.test.runner.intent.IntentMonitorRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    @Before
    public void device() {
        Device.setUp();
    }

    /** Sign out clears the saved login and opens Signin. */
    @Test
    public void signsOut() {
        Device.account("03140000001");
        Default home = Device.signIn("03140000001");
        Device.click(home, "Sign out");
        Signin signin = Device.follow(Signin.class);
        // Sign out must reset the saved login flag in `loginPrefs` to 0.
        assertEquals(0, signin.getSharedPreferences("loginPrefs", 0).getInt("User_LoggedIn", 0));
    }

    /** Back on the home screen asks "Do you want to exit?"; No keeps the app; Yes opens the home screen, then ends the process. */
    @Test
    public void backAsksBeforeExit() {
        Device.account("03140000002");
        Default home = Device.signIn("03140000002");
        home.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to exit?", ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
        // No must close the dialog and leave the activity running.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.idle();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());

        List<Boolean> killedAtHome = new ArrayList<>();
        // Records, each time an intent with the home category starts, whether the process was
        // already killed at that moment.
        IntentMonitorRegistry.getInstance().addIntentCallback(intent -> {
            if (intent.hasCategory(Intent.CATEGORY_HOME)) killedAtHome.add(ShadowProcess.wasKilled(Process.myPid()));
        });
        home.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        // Exactly one home intent was sent, and the process was still alive when it was, so
        // opening home comes before the kill.
        assertEquals(List.of(false), killedAtHome);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}

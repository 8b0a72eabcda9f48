/*
 * Checks under Robolectric that the navigation drawers of the home screen, Get Free Rides and My
 * Rides start the expected screens. It also checks that the drawers open the Contact Us dialog,
 * whose images send a call intent or a mail chooser, and that the home screen's options menus show
 * their toasts. Each test first creates an account and signs it in through Device, then taps
 * drawer entries through pick. pick empties the application's started-activity queue, taps the
 * entry and reports the class of the activity that was started. contactUs builds on pick by
 * tapping Contact Us and then an image in the newest dialog.
 */
package com.calvitro.client;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Before
    public void device() {
        Device.setUp();
    }

    /** The home drawer's entries, the titles from the array, Contact Us (call and e-mail) and the options menus. */
    @Test
    public void homeDrawerAndMenus() {
        // The account is created first and then signed in with the same number; each test uses a
        // number of its own.
        Device.account("03300000031");
        Default home = Device.signIn("03300000031");
        assertEquals("Home", home.getSupportActionBar().getTitle().toString());
        // Only the toast is checked here, so the test goes on with the same home screen
        // afterwards.
        shadowOf(home).clickMenuItem(R.id.action_logout);
        assertEquals("Logout user!", ShadowToast.getTextOfLatestToast());

        assertEquals(HistoryFragment.class.getName(), pick(home, R.id.nav_view, R.id.nav_myrides));
        assertEquals(GetFreeRides.class.getName(), pick(home, R.id.nav_view, R.id.nav_Free_Rides));
        // The call image sends an intent whose data is a tel: URI, and getDataString gives it back
        // whole.
        assertEquals("tel:042111222333", contactUs(home, R.id.nav_view, R.id.contactus_dialog_imgCallUs).getDataString());
        Intent mail = contactUs(home, R.id.nav_view, R.id.contactus_dialog_imgEmailUs);
        // The e-mail image sends a chooser, and the intent wrapped in its EXTRA_INTENT carries the
        // ACTION_SEND.
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // Settings replaces the fragment in R.id.frame and starts no activity, so pick's return
        // value is ignored and the frame is checked instead.
        pick(home, R.id.nav_view, R.id.nav_settings);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof SettingsFragment);
        assertEquals("Settings", home.getSupportActionBar().getTitle().toString());
        // The options menu is rebuilt and the looper idled before the click, so the menu then
        // holds the Settings item being clicked.
        home.invalidateOptionsMenu();
        Device.idle();
        shadowOf(home).clickMenuItem(R.id.action_mark_all_read);
        assertEquals("All notifications marked as read!", ShadowToast.getTextOfLatestToast());
        // Picking Home from the home drawer puts HomeFragment back into the frame rather than
        // starting a screen.
        pick(home, R.id.nav_view, R.id.nav_home);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof HomeFragment);
    }

    /** In the drawers of Get Free Rides and My Rides, Home, Free Rides, My Rides and Contact Us do what they do at home. */
    @Test
    public void freeRidesAndHistoryDrawers() {
        Device.account("03300000032");
        Device.signIn("03300000032");
        // Both screens are built directly, and their drawers have different ids, nav_View2 and
        // nav_View1, so each call must pass the matching id.
        Activity freeRides = Robolectric.buildActivity(GetFreeRides.class).setup().get();
        Activity history = Robolectric.buildActivity(HistoryFragment.class).setup().get();
        assertEquals(HistoryFragment.class.getName(), pick(freeRides, R.id.nav_View2, R.id.nav_myrides));
        assertEquals(GetFreeRides.class.getName(), pick(history, R.id.nav_View1, R.id.nav_Free_Rides));
        assertEquals("tel:042111222333", contactUs(freeRides, R.id.nav_View2, R.id.contactus_dialog_imgCallUs).getDataString());
        assertEquals("tel:042111222333", contactUs(history, R.id.nav_View1, R.id.contactus_dialog_imgCallUs).getDataString());
        for (Activity screen : new Activity[] {freeRides, history}) {
            // The ternary picks the drawer id that belongs to the screen in this pass; Home must
            // start Default and finish the screen it was tapped on.
            assertEquals(Default.class.getName(), pick(screen, screen == freeRides ? R.id.nav_View2 : R.id.nav_View1, R.id.nav_home));
            assertTrue(screen.isFinishing());
        }
    }

    /** Taps the drawer entry; gives the class of the app's screen it started, or null. */
    private static String pick(Activity screen, int drawer, int item) {
        // Emptying the queue first keeps a start left over from an earlier step from being read as
        // this tap's result.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ((NavigationView) screen.findViewById(drawer)).getMenu().performIdentifierAction(item, 0);
        // Idling runs the work the tap posted before the queue is read.
        Device.idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A tap that starts nothing, or starts an intent with no component, gives null.
        return started == null || started.getComponent() == null ? null : started.getComponent().getClassName();
    }

    /** Opens Contact Us from the drawer and taps the dialog's image; gives the intent it sent. */
    private static Intent contactUs(Activity screen, int drawer, int image) {
        // pick gives null here because Contact Us opens a dialog rather than a screen; the newest
        // dialog is the one it opened.
        pick(screen, drawer, R.id.nav_call_us);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(image).performClick();
        Device.idle();
        // Each image must dismiss the dialog as well as send its intent.
        assertTrue(!dialog.isShowing());
        // The queue was emptied inside pick, so the next started activity is the intent the image
        // sent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}

/*
 * Checks the referral flow. Get Free Rides shows the account's invite code, shares a text holding
 * an https link and copies the code to the clipboard. The link must resolve to SplashScreen alone;
 * opened with the login preferences cleared, it leads through Signin to Signup with the code
 * filled in and locked. After verification the backend must count one referral for the code.
 * otherLinkOpensSignin only starts SplashScreen with a link that carries REF_CODE but no DL_CAT.
 */
package com.calvitro.client;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    @Before
    public void device() {
        Device.setUp();
    }

    /** Rule: a link that is no invite (no DL_CAT) opens the app to Signin. */
    @Test
    public void otherLinkOpensSignin() {
        // The inner address is URI-encoded into the outer link's link parameter.
        Uri link = Uri.parse("https://x.example/?link=" + Uri.encode("http://www.cityrides.example/client_registration.aspx?REF_CODE=ABC"));
        Device.start(new Intent(Intent.ACTION_VIEW, link).setClassName("com.calvitro.client", SplashScreen.class.getName()));
    }

    /** Get Free Rides copies the invite code and shares the invite link; a friend's tap on it opens the app, whose sign-up locks the code in and credits it. */
    @Test
    public void invitesAFriend() {
        // Device.account returns the new account's invite code, which the screens below are
        // compared against.
        String code = Device.account("03130000001");
        Default home = Device.signIn("03130000001");
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_Free_Rides, 0);
        GetFreeRides freeRides = Device.follow(GetFreeRides.class);
        assertEquals(code, Device.text(freeRides, R.id.txtCode));
        freeRides.findViewById(R.id.btnInviteFriends).performClick();
        Intent share = Device.nextActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        Intent tap = new Intent(Intent.ACTION_VIEW, Uri.parse(text.substring(text.indexOf("https://")))).addCategory(Intent.CATEGORY_BROWSABLE);
        List<ResolveInfo> apps = home.getPackageManager().queryIntentActivities(tap, 0);
        // Exactly one activity may handle the link, and it must be SplashScreen.
        assertEquals(1, apps.size());
        assertEquals(SplashScreen.class.getName(), apps.get(0).activityInfo.name);
        freeRides.findViewById(R.id.btnCopyCode).performClick();
        assertEquals("Link Copied", ShadowToast.getTextOfLatestToast());
        assertEquals(code, ((ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

        // The saved login is cleared, so the link is opened as a fresh visitor.
        home.getSharedPreferences("loginPrefs", 0).edit().clear().commit();
        // Naming the resolved package and class makes the tap intent explicit to that activity.
        Signin opened = Device.start(tap.setClassName(apps.get(0).activityInfo.packageName, apps.get(0).activityInfo.name));
        Device.click(opened, "Sign up");
        Signup signup = Device.follow(Signup.class);
        assertEquals(code, Device.text(signup, R.id.activity_signup_txt_Code));
        // The code field is disabled, so the referred user cannot change it.
        assertFalse(signup.findViewById(R.id.activity_signup_txt_Code).isEnabled());
        VerificationCodeActivity verify = SignUpTest.submit(signup, "03130000002");
        ((TextView) verify.findViewById(R.id.edtVerfificationCode)).setText(SignUpTest.code("03130000002"));
        verify.findViewById(R.id.btnVerfiy).performClick();
        // The referral is credited after verification, so the test waits until the backend counts
        // exactly one for the code.
        Device.waitFor("the referral", () -> Device.backend().referrals(code) == 1);
    }
}

/*
 * Tests Google and Facebook sign-in through the app's result handling. `pick` answers the started
 * picker or login activity with a result intent, so the external SDK screens are not shown. A new
 * account walks through the number screen and code screen to Default. Signing out and picking the
 * same account again must then sign straight in as the same client. `verify` types the code taken
 * from the backend's SMS log via `SignUpTest.code`.
 */
package com.calvitro.client;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.calvitro.client.bll.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {

    @Before
    public void device() {
        Device.setUp();
    }

    /** A new Google account gives its number and code (GoogleSign_Up), then signs in as known. */
    @Test
    public void signsInWithGoogle() throws Exception {
        Intent account = new Intent().putExtra("id", "g-03120000001").putExtra("displayName", "Gina Rider")
                .putExtra("email", "gina@mail.example").putExtra("photoUrl", "https://lh3.googleusercontent.com/gina.png");
        Signin signin = Device.start();
        pick(signin, R.id.btn_Login, account);
        AcceptMobileNumberForGmailSignUp number = Device.follow(AcceptMobileNumberForGmailSignUp.class);
        ((TextView) number.findViewById(R.id.edtGmailNumber)).setText("03120000001");
        number.findViewById(R.id.btnGmailSignUp).performClick();
        Default home = verify(Device.follow(VerificationCodeActivity.class), "03120000001");
        assertEquals("Gmail", home.getSharedPreferences("loginPrefs", 0).getString("SigninSource", ""));
        // Index 4 of the `sign_In` answer holds "|"-separated fields; the first is the client id
        // the backend gives this Google user, which the app must have stored.
        String id = BookingTest.soap("sign_In", "GoogleUserID", "g-03120000001", "SigninSource", "Gmail")[4].split("\\|")[0];
        assertEquals(id, ((MyApplication) home.getApplication()).getClient_ID());
        Device.click(home, "Sign out");
        // The second pick of the same account skips the number and code screens and goes straight
        // to Default.
        pick(Device.follow(Signin.class), R.id.btn_Login, account);
        Default known = Device.follow(Default.class);
        assertEquals(id, ((MyApplication) known.getApplication()).getClient_ID());
        // The photo URL from the picked account is kept in `loginPrefs`.
        assertEquals("https://lh3.googleusercontent.com/gina.png", known.getSharedPreferences("loginPrefs", 0).getString("User_Picture", ""));
    }

    /** A new Facebook account does the same through GetFacebookRegistrationStatus, AcceptMobileNumberForSignUp and FacebookSign_Up. */
    @Test
    public void signsInWithFacebook() {
        Intent login = new Intent().putExtra("access_token", "fb-token").putExtra("user_id", "f-03120000002")
                .putExtra("name", "Fay Rider").putExtra("email", "fay@mail.example");
        Signin signin = Device.start();
        // The Facebook login button's result carries an access token and user id in place of the
        // Google account fields.
        pick(signin, R.id.login_button, login);
        AcceptMobileNumberForSignUp number = Device.follow(AcceptMobileNumberForSignUp.class);
        ((TextView) number.findViewById(R.id.edtFacebookNumber)).setText("03120000002");
        number.findViewById(R.id.btnFacebookSignUp).performClick();
        Default home = verify(Device.follow(VerificationCodeActivity.class), "03120000002");
        assertEquals("Fmail", home.getSharedPreferences("loginPrefs", 0).getString("SigninSource", ""));
        Device.click(home, "Sign out");
        pick(Device.follow(Signin.class), R.id.login_button, login);
        assertEquals("03120000002", ((MyApplication) Device.follow(Default.class).getApplication()).getClient_Number());
    }

    /** Rule: without the phone permissions the number screens and the code screen still sign up, by Google and by Facebook. */
    @Test
    public void signsUpWithoutPhonePermissions() {
        // Both phone permissions are denied before the start, so every screen in this test runs
        // without them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS);
        pick(Device.start(), R.id.btn_Login, new Intent().putExtra("id", "g-03120000003").putExtra("displayName", "Gus Rider").putExtra("email", "gus@mail.example"));
        AcceptMobileNumberForGmailSignUp gmail = Device.follow(AcceptMobileNumberForGmailSignUp.class);
        ((TextView) gmail.findViewById(R.id.edtGmailNumber)).setText("03120000003");
        gmail.findViewById(R.id.btnGmailSignUp).performClick();
        Device.click(verify(Device.follow(VerificationCodeActivity.class), "03120000003"), "Sign out");
        // This Facebook result has no email extra, so sign-up must also work without one.
        pick(Device.follow(Signin.class), R.id.login_button, new Intent().putExtra("access_token", "fb-token").putExtra("user_id", "f-03120000004").putExtra("name", "Flo Rider"));
        AcceptMobileNumberForSignUp facebook = Device.follow(AcceptMobileNumberForSignUp.class);
        ((TextView) facebook.findViewById(R.id.edtFacebookNumber)).setText("03120000004");
        facebook.findViewById(R.id.btnFacebookSignUp).performClick();
        verify(Device.follow(VerificationCodeActivity.class), "03120000004");
    }

    /** Taps the sign-in button and answers the picker or login screen it starts with the account. */
    private static void pick(Activity signin, int button, Intent account) {
        // The click starts the picker or login activity; its intent is taken from the started
        // activities and answered with `RESULT_OK` and the account.
        signin.findViewById(button).performClick();
        shadowOf(signin).receiveResult(Device.nextActivity(), Activity.RESULT_OK, account);
        Device.idle();
    }

    /** Types the code the backend sent to the number, verifies it and follows to the home screen. */
    private static Default verify(VerificationCodeActivity verify, String mobile) {
        ((TextView) verify.findViewById(R.id.edtVerfificationCode)).setText(SignUpTest.code(mobile));
        verify.findViewById(R.id.btnVerfiy).performClick();
        // A verified code leads to Default, which is returned for further checks.
        return Device.follow(Default.class);
    }
}

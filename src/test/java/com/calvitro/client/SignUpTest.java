/*
 * Drives mobile sign-up: the form on `Signup`, the code screen `VerificationCodeActivity`, and the
 * welcome dialog back to `Signin`. The code comes either from a simulated incoming SMS built by
 * `receiveSms` or typed from the backend's SMS log through `code`. `fill` and `submit` are shared
 * with other tests, and `code` is also used by the social sign-in tests.
 */
package com.calvitro.client;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Telephony;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.List;

import static com.calvitro.client.Device.text;
import static com.calvitro.client.Device.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Before
    public void device() {
        Device.setUp();
    }

    /** Signup → sendOTP → code filled from the backend's SMS → verifyOTP → sign_Up → Welcome → Signin. */
    @Test
    public void signsUpWithMobileNumber() {
        click(Device.start(), "Sign up");
        VerificationCodeActivity verify = submit(Device.follow(Signup.class), "03100000001");
        // Delivers the backend's first SMS to this number from sender 8558; the code field is then
        // expected to be filled from it without typing.
        receiveSms("8558", Device.backend().smsTo("03100000001").get(0));
        assertEquals(code("03100000001"), text(verify, R.id.edtVerfificationCode));
        verify.findViewById(R.id.btnVerfiy).performClick();
        // Waits until the latest dialog is an `AlertDialog`; null keeps the wait going.
        AlertDialog welcome = Device.waitFor("the welcome dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
        assertEquals("Enjoy your rides with us.", ((TextView) welcome.findViewById(android.R.id.message)).getText().toString());
        welcome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.follow(Signin.class);
    }

    /** Rules: empty fields, an already registered number and a wrong code each show their message. */
    @Test
    public void refusesEmptyFieldsRegisteredNumberAndWrongCode() {
        Device.account("03100000002");
        click(Device.start(), "Sign up");
        Signup signup = Device.follow(Signup.class);
        click(signup, "Sign up");
        assertEquals("Please fill all fields.", ShadowToast.getTextOfLatestToast());
        fill(signup, "03100000002");
        click(signup, "Sign up");
        // The number was registered above by `Device.account`, so the server refuses it; the same
        // form is then resubmitted with a new number.
        Device.waitFor("the server's message", () -> "This number is already registered. Please sign in.".equals(ShadowToast.getTextOfLatestToast()));
        VerificationCodeActivity verify = submit(signup, "03100000003");
        ((TextView) verify.findViewById(R.id.edtVerfificationCode)).setText("1");
        verify.findViewById(R.id.btnVerfiy).performClick();
        Device.waitFor("the server's message", () -> "Invalid code.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Rule: a device without a SIM (no subscriber id) signs up once the no-SIM notice is dismissed. */
    @Test
    public void signsUpWithoutASim() {
        // With no subscriber id the start shows a notice, which is cancelled before going to Sign
        // up.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSubscriberId(null);
        Signin signin = Device.start();
        ShadowDialog.getLatestDialog().cancel();
        click(signin, "Sign up");
        VerificationCodeActivity verify = submit(Device.follow(Signup.class), "03100000004");
        ((TextView) verify.findViewById(R.id.edtVerfificationCode)).setText(code("03100000004"));
        verify.findViewById(R.id.btnVerfiy).performClick();
        Device.waitFor("the welcome dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Fills the four sign-up fields; the email is derived from the number so each account gets a
     * distinct one.
     */
    static void fill(Signup signup, String mobile) {
        ((TextView) signup.findViewById(R.id.activity_signup_txt_name)).setText("New Rider");
        ((TextView) signup.findViewById(R.id.activity_signup_txt_email)).setText(mobile + "@mail.example");
        ((TextView) signup.findViewById(R.id.activity_signup_txt_password)).setText("secret");
        ((TextView) signup.findViewById(R.id.activity_signup_txt_mobile)).setText(mobile);
    }

    /** Fills the form for the number, taps Sign up and follows to the code screen. */
    static VerificationCodeActivity submit(Signup signup, String mobile) {
        fill(signup, mobile);
        click(signup, "Sign up");
        return Device.follow(VerificationCodeActivity.class);
    }

    /** The code in the latest SMS the backend sent to the number. */
    static String code(String mobile) {
        List<String> sms = Device.backend().smsTo(mobile);
        return sms.get(sms.size() - 1).replaceAll("\\D", "");
    }

    /** The device receives an SMS (a 3GPP SMS-DELIVER PDU, GSM 7-bit text). */
    static void receiveSms(String from, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0);
        pdu.write(0x04);
        pdu.write(from.length());
        pdu.write(0x81);
        // Packs the sender's digits two per byte, low nibble first; "8558" gives 0x58 0x85, and an
        // odd digit count pads the last byte's high nibble with 0xF.
        for (int i = 0; i < from.length(); i += 2) {
            int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
            pdu.write(high << 4 | (from.charAt(i) - '0'));
        }
        pdu.write(0);
        pdu.write(0);
        for (int b : new int[] {0x42, 0x10, 0x10, 0, 0, 0, 0}) {
            pdu.write(b);
        }
        // The length byte counts characters, that is septets, not the packed bytes written after
        // it.
        pdu.write(body.length());
        int bits = 0;
        int buffer = 0;
        // Packs each character's low 7 bits one after another, flushing whole bytes as they fill;
        // "12" gives 0x31 then 0x19.
        for (char c : body.toCharArray()) {
            buffer |= (c & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(buffer & 0xFF);
                buffer >>>= 8;
                bits -= 8;
            }
        }
        // Writes the leftover bits of a body whose bit count is not a multiple of 8.
        if (bits > 0) {
            pdu.write(buffer);
        }
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        Device.idle();
    }
}

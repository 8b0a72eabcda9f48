package com.calvitro.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.calvitro.client.bll.MyApplication;
import com.google.firebase.crash.FirebaseCrash;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills the verification code from the SMS the backend sends, such as "Your verification code is
 * 123456". Only a message whose sender equals Verification_SMS_Source_Number from Remote Config is
 * read, and only while a VerificationCodeActivity has been started. The code is the first run of
 * digits in the message text.
 */
public class SmsReceiver extends BroadcastReceiver {

    String className = "SmsReceiver";

    private static final Pattern CODE_PATTERN = Pattern.compile("\\d+");

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (!Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
                return;
            }
            String sourceNumber = ((MyApplication) context.getApplicationContext()).getVerification_SMS_Source_Number();
            SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
            if (messages == null) {
                return;
            }

            // A long message arrives in several parts in the same intent; their texts are joined.
            String sender = null;
            StringBuilder body = new StringBuilder();
            for (SmsMessage message : messages) {
                if (message == null) {
                    continue;
                }
                if (sender == null) {
                    sender = message.getOriginatingAddress();
                }
                body.append(message.getMessageBody());
            }

            if (sender == null || !sender.equals(sourceNumber)) {
                return;
            }
            Matcher matcher = CODE_PATTERN.matcher(body);
            // onReceive runs on the main thread, as updateEditText needs.
            if (matcher.find() && VerificationCodeActivity.instance() != null) {
                VerificationCodeActivity.instance().updateEditText(matcher.group());
            }
        } catch (Exception e) {
            String errorText = e.toString();
            String module = className + "|onReceive";
            String params = String.valueOf(intent);
            FirebaseCrash.log(module + params + errorText);
            FirebaseCrash.report(e);
            ErrorLog.errorLog(module, params, errorText);
            e.printStackTrace();
        }
    }
}

// Stand-in for Google Play services' SignInButton: the real one comes with the Google Play
// services client library, not used here (no Google Play services app on the device). A plain
// button with the usual label; the app sets its click listener.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public final class SignInButton extends Button {
    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText() == null || getText().length() == 0) setText("Sign in with Google");
    }
}

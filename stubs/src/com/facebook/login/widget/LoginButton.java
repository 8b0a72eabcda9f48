// Stand-in for the Facebook SDK's LoginButton: the SDK is not used here and the Facebook sign-in
// service is not rebuilt. A plain button: a click starts the login screen for a result from the
// activity it is in (LoginManager.logInWithReadPermissions, with the read permissions set), and
// registerCallback has the result reach the app's FacebookCallback through its CallbackManager
// (LoginManager describes the Intents).
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoginButton extends Button {
    private List<String> readPermissions = new ArrayList<String>();

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText() == null || getText().length() == 0) setText("Log in with Facebook");
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginManager.getInstance().logInWithReadPermissions(activity(), readPermissions);
            }
        });
    }

    public void setReadPermissions(String... permissions) {
        readPermissions = new ArrayList<String>(Arrays.asList(permissions));
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        LoginManager.getInstance().registerCallback(callbackManager, callback);
    }

    private Activity activity() {
        for (Context context = getContext(); context instanceof ContextWrapper;
             context = ((ContextWrapper) context).getBaseContext()) {
            if (context instanceof Activity) return (Activity) context;
        }
        throw new FacebookException("Unable to get Activity.");
    }
}

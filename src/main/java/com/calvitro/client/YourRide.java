/*
 * Shows the bundled location.html page in a WebView and keeps the newest instance in a static
 * field for getInstance. Back presses are ignored.
 */
package com.calvitro.client;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

public class YourRide extends FragmentActivity {

    WebView webView;
  String className = "YourRide";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_your_ride);
        yourRide = this;
        webView = (WebView) findViewById(R.id.webView1);
        webView.loadUrl("file:///android_asset/location.html");
    }
    /**
     * Set in onCreate and never cleared, so it holds the last created instance, or null before any
     * is created.
     */
    static YourRide yourRide;
    public static YourRide getInstance(){
        return   yourRide;
    }

    // Back navigation is disabled on this screen
    @Override
    public void onBackPressed() {
    }
}

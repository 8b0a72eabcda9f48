package com.calvitro.client;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * README's start command: starts the backend stand-in, sets up the device, launches the launcher
 * activity as a person's tap does, and follows the app to the sign-in screen, printing each screen
 * it reaches. It creates only what the app itself starts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Device.setUp();
        System.out.println("backend stand-in on 127.0.0.1:" + Device.backend().httpPort() + ", hub on 127.0.0.1:" + Device.backend().hubPort());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName("com.calvitro.client", SplashScreen.class.getName());
        show(Robolectric.buildActivity(SplashScreen.class, launch).setup().get());
        Intent signin = Device.nextActivity();
        System.out.println("service started: " + Device.startService().getClass().getSimpleName());
        System.out.println("service started: " + Device.startService().getClass().getSimpleName());
        Activity screen = Robolectric.buildActivity(Signin.class, signin).setup().get();
        Device.idle();
        show(screen);
    }

    private static void show(Activity screen) {
        Device.idle();
        System.out.println("screen " + screen.getClass().getSimpleName() + ": " + Device.texts(screen));
    }
}

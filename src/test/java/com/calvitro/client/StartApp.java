package com.calvitro.client;

import org.junit.Test;
import org.junit.runner.RunWith;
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
        Device.start();
    }
}

package com.calvitro.client;

import com.calvitro.client.bll.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void device() {
        Device.setUp();
    }

    @Test
    public void signsInWithNumberAndPassword() {
        Device.account("03110000001");
        Default home = Device.signIn("03110000001");
        assertEquals("03110000001", ((MyApplication) home.getApplication()).getClient_Number());
    }
}

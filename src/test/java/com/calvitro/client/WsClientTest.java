package com.calvitro.client;

import com.calvitro.client.bll.WS_Client;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WsClientTest {

    @Before
    public void device() {
        Device.setUp();
    }

    /** A call to the fixed address returns the service's response; a failed call returns "ERR: ...". */
    @Test
    public void returnsTheResponseOrTheError() throws Exception {
        Device.account("03300000001");
        WS_Client call = new WS_Client();
        call.OPERATION_NAME = "sign_In";
        call.PARAMETERS.put("MobileNumber", "03300000001");
        call.PARAMETERS.put("Password", "secret");
        call.PARAMETERS.put("SigninSource", "mobile");
        SoapObject table = (SoapObject) ((SoapObject) ((SoapObject) call.execute().get()).getProperty(1)).getProperty(0);
        String extra = ((SoapObject) table.getProperty(0)).getProperty("Extra").toString();
        assertTrue(extra, extra.contains("|03300000001|"));

        WS_Client failing = new WS_Client();
        failing.OPERATION_NAME = "UploadLocationData";
        String error = (String) failing.execute().get();
        assertTrue(error, error.startsWith("ERR: "));
    }
}

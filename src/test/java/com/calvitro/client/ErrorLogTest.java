/*
 * Checks that ErrorLog.errorLog appends each entry to a file for the day under ASC_Log on external
 * storage, keeping the entries in call order.
 */
package com.calvitro.client;

import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ErrorLogTest {

    @Before
    public void device() {
        Device.setUp();
    }

    /** An error is appended to ASC_Log/ERR_<date>_<device>.txt on external storage, after the earlier ones. */
    @Test
    public void appendsTheEntryToTheDaysFile() throws Exception {
        Device.start();
        ErrorLog.errorLog("Module|first", "params", "first error");
        ErrorLog.errorLog("Module|second", "params", "second error");
        Calendar today = Calendar.getInstance();
        // The day and month are unpadded, and Calendar counts months from zero, hence the +1; for
        // example, the fifth of March gives ERR_5-3-<year>.
        String name = "ERR_" + today.get(Calendar.DATE) + "-" + (today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.YEAR) + "_356938035643809.txt";
        String log = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "ASC_Log/" + name).toPath()));
        // (?s) lets .* cross line breaks; the first entry's three lines and a dash line must come
        // before the second entry, which checks the order.
        assertTrue(log, log.matches("(?s).*Module: Module\\|first\nParams: params\nErrorText: first error\n-+\n.*Module: Module\\|second\n.*"));
    }
}

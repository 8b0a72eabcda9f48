/*
 * Checks that PopUp downloads its advert into the image view, sizes the view to the display height
 * and finishes when Close is tapped.
 */
package com.calvitro.client;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PopUpTest {

    @Before
    public void device() {
        Device.setUp();
    }

    /** The advert downloaded from its address fills the screen; Close finishes the screen. */
    @Test
    public void showsTheAdvertUntilClosed() {
        PopUp popUp = Robolectric.buildActivity(PopUp.class).setup().get();
        ImageView advert = popUp.findViewById(R.id.imageView7);
        // The view is polled until its drawable is a BitmapDrawable; null means not yet.
        BitmapDrawable image = Device.waitFor("the advert", () -> advert.getDrawable() instanceof BitmapDrawable ? (BitmapDrawable) advert.getDrawable() : null);
        assertEquals(64, image.getBitmap().getWidth());
        // The view's minimum height must equal the display height in pixels.
        assertEquals(popUp.getResources().getDisplayMetrics().heightPixels, advert.getMinimumHeight());
        Device.click(popUp, "Close");
        assertTrue(popUp.isFinishing());
    }
}

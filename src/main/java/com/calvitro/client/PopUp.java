/*
 * Shows one advertisement image full screen, downloaded from a fixed address. onCreate removes the
 * title bar, stretches the window to the display's pixel size and starts LoadImage. LoadImage
 * downloads and decodes the bitmap off the main thread, then its onPostExecute puts it into the
 * layout's image view, sized to at least the screen. onCloseClick ends the activity.
 */
package com.calvitro.client;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.google.firebase.crash.FirebaseCrash;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class PopUp extends AppCompatActivity {
    String className = "PopUp";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before content is set, so this call must stay ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pop_up);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Sets the window to the display's full pixel width and height, so it fills the screen
        // instead of taking its theme's default size.
        getWindow().setLayout(width, height);
        try {
            new LoadImage().execute();
        } catch (Exception e) {
            String error = e.toString();
            String errStr = className + "|" + "onCreate"  + " " + error;
            FirebaseCrash.log(errStr);
            FirebaseCrash.report(e);
            ErrorLog.errorLog(className + "|" + "onCreate", " ", error);
            e.printStackTrace();
        }
    }

    /**
     * Public and taking a View, the signature a layout onClick attribute needs.
     */
    public void onCloseClick(View view) {
        try {
            finish();
        } catch (Exception e) {
            String error = e.toString();
            String errStr = className + "|" + "onCloseClick"  + " " + error;
            FirebaseCrash.log(errStr);
            FirebaseCrash.report(e);
            ErrorLog.errorLog(className + "|" + "onCloseClick", " ", error);
            e.printStackTrace();
        }
    }

    private class LoadImage extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap b = null;
            try {
                URL url = new URL("http://media.example/rcar/advertisement/adv1.jpg");
                InputStream is = url.openConnection().getInputStream();
                // decodeStream returns null if the bytes can't be decoded as an image. That null
                // reaches onPostExecute, and setImageBitmap(null) leaves the view empty.
                b = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException e) {
                String error = e.toString();
                String errStr = className + "|" + "LoadImage" + "|" + "doInBackground" + params.toString() + error;
                FirebaseCrash.log(errStr);
                FirebaseCrash.report(e);
                ErrorLog.errorLog(className + "|" + "LoadImage" + "|" + "doInBackground", params.toString(), error);
                e.printStackTrace();
            }
            return b;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            try {
                ImageView imageView = (ImageView) findViewById(R.id.imageView7);
                imageView.setAdjustViewBounds(true);
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int width = dm.widthPixels;
                int height = dm.heightPixels;
                imageView.setMinimumWidth(width);
                imageView.setMinimumHeight(height);
                imageView.setImageBitmap(result);
            } catch (Exception e) {
                String error = e.toString();
                String errStr = className + "|" + "LoadImage" + "|" + "onPostExecute" + result.toString() + error;
                FirebaseCrash.log(errStr);
                FirebaseCrash.report(e);
                ErrorLog.errorLog(className + "|" + "LoadImage" + "|" + "onPostExecute", result.toString(), error);
                e.printStackTrace();
            }
        }
    }
}

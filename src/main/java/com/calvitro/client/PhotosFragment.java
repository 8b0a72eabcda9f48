package com.calvitro.client;

import android.net.Uri;

/**
 * Holds only the callback interface that Default implements. No screen creates this fragment, so
 * it has no view, layout or state of its own.
 */
public class PhotosFragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

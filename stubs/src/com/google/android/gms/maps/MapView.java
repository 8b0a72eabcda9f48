// Stand-in for Google Play services maps' MapView: the app only declares a field of this type and
// never creates one; a plain, empty view.
package com.google.android.gms.maps;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    public MapView(Context context) {
        super(context);
    }
}

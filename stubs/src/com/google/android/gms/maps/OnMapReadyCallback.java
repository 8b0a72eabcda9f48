// Stand-in for Google Play services maps' OnMapReadyCallback: no maps library here; called by the
// stand-in SupportMapFragment with its GoogleMap.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

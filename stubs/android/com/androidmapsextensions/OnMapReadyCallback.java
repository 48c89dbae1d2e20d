// Stand-in for android-maps-extensions' OnMapReadyCallback (its Play services base is not served): receives the map.
package com.androidmapsextensions;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

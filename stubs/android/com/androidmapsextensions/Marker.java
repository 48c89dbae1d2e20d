// Stand-in for android-maps-extensions' Marker (its Play services base is not served): a marker kept by its map.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

public class Marker {
    private final GoogleMap mMap;
    private final LatLng mPosition;
    private final Object mData;
    BitmapDescriptor mIcon;

    Marker(GoogleMap map, MarkerOptions options) {
        mMap = map;
        mPosition = options.mPosition;
        mData = options.mData;
        mIcon = options.mIcon;
    }

    @SuppressWarnings("unchecked")
    public <T> T getData() {
        return (T) mData;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
        mMap.invalidate();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void remove() {
        mMap.mMarkers.remove(this);
        mMap.invalidate();
    }
}

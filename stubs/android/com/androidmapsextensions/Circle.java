// Stand-in for android-maps-extensions' Circle (its Play services base is not served): a circle kept by its map.
package com.androidmapsextensions;

public class Circle {
    private final GoogleMap mMap;
    final CircleOptions mOptions;

    Circle(GoogleMap map, CircleOptions options) {
        mMap = map;
        mOptions = options;
    }

    public void remove() {
        mMap.mCircles.remove(this);
        mMap.invalidate();
    }
}

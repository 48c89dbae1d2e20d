/*
 * Callback contract that reports a map position as a city name with latitude and longitude.
 */
package com.welmedor.android.guidebase.search.listeners;

public interface OnMapPositionChangedListener {
    void onMapPositionChanged(String cityName, double locationLatitude, double locationLongitude);
}

// Stand-in for android-maps-extensions' CircleOptions (its Play services base is not served): what a new circle holds.
package com.androidmapsextensions;

import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;

public class CircleOptions {
    LatLng mCenter;
    double mRadius;
    int mStrokeColor = Color.BLACK;
    int mFillColor;
    float mStrokeWidth = 10f;

    public CircleOptions center(LatLng center) {
        mCenter = center;
        return this;
    }

    public CircleOptions radius(double radiusMeters) {
        mRadius = radiusMeters;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        mStrokeColor = color;
        return this;
    }

    public CircleOptions fillColor(int color) {
        mFillColor = color;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        mStrokeWidth = width;
        return this;
    }
}

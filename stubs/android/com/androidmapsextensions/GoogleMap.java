// Stand-in for android-maps-extensions' GoogleMap (its Play services base is not served): keeps markers, circles and camera, and calls the app's callbacks.
package com.androidmapsextensions;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    final List<Marker> mMarkers = new ArrayList<>();
    final List<Circle> mCircles = new ArrayList<>();
    OnMarkerClickListener mOnMarkerClickListener;
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0d, 0d), 2f);
    private OnMapLoadedCallback mOnMapLoadedCallback;
    private OnMyLocationChangeListener mOnMyLocationChangeListener;
    private boolean mMyLocationEnabled;
    private boolean mLoaded;
    private MapView mView;

    /**
     * Only a flag is stored; this stub draws no my-location dot, unlike Google Maps, which shows
     * that layer when it is enabled.
     */
    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mOnMapLoadedCallback = callback;
        notifyLoaded();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    /**
     * This stub never calls the listener, unlike Google Maps, which reports location changes while
     * my-location is enabled.
     */
    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        mOnMyLocationChangeListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = update.getCameraPosition();
        invalidate();
    }

    public Projection getProjection() {
        return mView == null ? new Projection(mCameraPosition, 0, 0, 1f)
                : new Projection(mCameraPosition, mView.getWidth(), mView.getHeight(),
                mView.getResources().getDisplayMetrics().density);
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        mMarkers.add(marker);
        invalidate();
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(this, options);
        mCircles.add(circle);
        invalidate();
        return circle;
    }

    void attach(MapView view) {
        mView = view;
        mLoaded = false;
    }

    void onLaidOut() {
        if (!mLoaded) {
            mLoaded = true;
            notifyLoaded();
        }
    }

    void invalidate() {
        if (mView != null) {
            mView.invalidate();
        }
    }

    private void notifyLoaded() {
        final OnMapLoadedCallback callback = mOnMapLoadedCallback;
        if (mLoaded && callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }
}

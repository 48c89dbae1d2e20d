// Part of the android-maps-extensions stand-in: the map's view; draws circles and markers, pans on drag, clicks markers on tap.
package com.androidmapsextensions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

class MapView extends View {
    private static final double METERS_PER_DEGREE = 111320d;
    private final GoogleMap mMap;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTouchSlop;
    private final int mDefaultMarkerSize;
    private float mLastX;
    private float mLastY;
    private boolean mDragging;

    MapView(Context context, GoogleMap map) {
        super(context);
        mMap = map;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDefaultMarkerSize = (int) (32 * getResources().getDisplayMetrics().density);
        map.attach(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            mMap.onLaidOut();
        }
    }

    /**
     * Only a flat background, circles and markers are drawn, with no map tiles, unlike Google
     * Maps.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xffe5e3df);
        Projection projection = mMap.getProjection();
        for (Circle circle : mMap.mCircles) {
            CircleOptions o = circle.mOptions;
            Point center = projection.toScreenLocation(o.mCenter);
            double degrees = o.mRadius / (METERS_PER_DEGREE * Math.cos(Math.toRadians(o.mCenter.latitude)));
            float radius = projection.toScreenLocation(new LatLng(o.mCenter.latitude,
                    o.mCenter.longitude + degrees)).x - center.x;
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(o.mFillColor);
            canvas.drawCircle(center.x, center.y, radius, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(o.mStrokeWidth);
            mPaint.setColor(o.mStrokeColor);
            canvas.drawCircle(center.x, center.y, radius, mPaint);
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xffe53935);
        for (Marker marker : mMap.mMarkers) {
            Rect bounds = markerBounds(marker, projection);
            if (marker.mIcon != null) {
                Drawable icon = marker.mIcon.getDrawable(getContext());
                icon.setBounds(bounds);
                icon.draw(canvas);
            } else {
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2f, mPaint);
            }
        }
    }

    /**
     * Only a one-finger drag and a tap are handled; pinch or double-tap zoom does nothing here,
     * unlike Google Maps.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mLastX;
                float dy = event.getY() - mLastY;
                if (mDragging || Math.hypot(dx, dy) > mTouchSlop) {
                    mDragging = true;
                    mLastX = event.getX();
                    mLastY = event.getY();
                    LatLng target = mMap.getProjection().fromScreenLocation(
                            new Point((int) (getWidth() / 2f - dx), (int) (getHeight() / 2f - dy)));
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(target, mMap.getCameraPosition().zoom));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    tap((int) event.getX(), (int) event.getY());
                }
                return true;
            default:
                return false;
        }
    }

    private void tap(int x, int y) {
        Projection projection = mMap.getProjection();
        for (int i = mMap.mMarkers.size() - 1; i >= 0; i--) {
            Marker marker = mMap.mMarkers.get(i);
            if (markerBounds(marker, projection).contains(x, y)) {
                // When there is no listener or it returns false, this stub only centres the camera
                // on the marker, whereas Google Maps also opens the marker's info window.
                if (mMap.mOnMarkerClickListener == null || !mMap.mOnMarkerClickListener.onMarkerClick(marker)) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(),
                            mMap.getCameraPosition().zoom));
                }
                return;
            }
        }
    }

    private Rect markerBounds(Marker marker, Projection projection) {
        Point p = projection.toScreenLocation(marker.getPosition());
        Drawable icon = marker.mIcon != null ? marker.mIcon.getDrawable(getContext()) : null;
        int w = icon != null && icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : mDefaultMarkerSize;
        int h = icon != null && icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : mDefaultMarkerSize;
        return new Rect(p.x - w / 2, p.y - h, p.x + w / 2, p.y);
    }
}

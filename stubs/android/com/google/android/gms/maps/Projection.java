// Stand-in for Google Maps' Projection (not served on Maven Central): Web Mercator between screen pixels and LatLng for a camera and view size.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private static final int TILE_SIZE_DP = 256;
    private final double mWorldSize;
    private final double mLeft;
    private final double mTop;
    private final int mWidth;
    private final int mHeight;

    /**
     * Only this stub has a public constructor; in Google Maps a Projection comes from
     * GoogleMap.getProjection(), and the camera's bearing and tilt also shape it.
     */
    public Projection(CameraPosition camera, int width, int height, float density) {
        mWorldSize = TILE_SIZE_DP * density * Math.pow(2d, camera.zoom);
        mWidth = width;
        mHeight = height;
        mLeft = worldX(camera.target.longitude) - width / 2d;
        mTop = worldY(camera.target.latitude) - height / 2d;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(worldX(location.longitude) - mLeft),
                (int) Math.round(worldY(location.latitude) - mTop));
    }

    public LatLng fromScreenLocation(Point point) {
        double lng = (point.x + mLeft) / mWorldSize * 360d - 180d;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1d - 2d * (point.y + mTop) / mWorldSize))));
        return new LatLng(lat, lng);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, mHeight)),
                fromScreenLocation(new Point(mWidth, 0))));
    }

    private double worldX(double longitude) {
        return (longitude + 180d) / 360d * mWorldSize;
    }

    private double worldY(double latitude) {
        double sin = Math.max(-0.9999d, Math.min(0.9999d, Math.sin(Math.toRadians(latitude))));
        return (0.5d - Math.log((1d + sin) / (1d - sin)) / (4d * Math.PI)) * mWorldSize;
    }
}

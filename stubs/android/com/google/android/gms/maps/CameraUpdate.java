// Stand-in for Google Maps' CameraUpdate (not served on Maven Central): a camera move, applied by the map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    private final CameraPosition mPosition;

    CameraUpdate(CameraPosition position) {
        mPosition = position;
    }

    public CameraPosition getCameraPosition() {
        return mPosition;
    }
}

/*
 * A latitude and longitude pair filled by Gson from the keys lat and lng; the only method it
 * exposes is toString.
 */
package com.welmedor.android.guidebase.model.entities;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class GeometryLocation extends BaseModel {

    private double lat;
    private double lng;

    @Override
    public String toString() {
        return "GeometryLocation{" +
                "lat=" + lat +
                ", lng=" + lng +
                '}';
    }
}

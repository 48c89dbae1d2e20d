/*
 * Holds a single GeometryLocation for a search result, with a getter, a setter and a toString that
 * embeds the location's own string form.
 */
package com.welmedor.android.guidebase.model.entities.rest;

import com.welmedor.android.guidebase.model.base.BaseModel;
import com.welmedor.android.guidebase.model.entities.GeometryLocation;

public class Geometry extends BaseModel {

    private GeometryLocation location;

    public GeometryLocation getLocation() {
        return location;
    }

    public void setLocation(GeometryLocation location) {
        this.location = location;
    }

    @Override
    public String toString() {
        return "Geometry{" +
                "location=" + location +
                '}';
    }
}

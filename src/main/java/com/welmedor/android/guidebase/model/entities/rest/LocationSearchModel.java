/*
 * A named point with latitude and longitude that can be changed through setters. The no-argument
 * constructor leaves the name null and both coordinates 0, and Gson can fill it from the keys
 * name, lat and lng. The three-argument constructor builds it directly.
 */
package com.welmedor.android.guidebase.model.entities.rest;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class LocationSearchModel extends BaseModel {

    private String name;
    private double lat;
    private double lng;

    public LocationSearchModel() {
    }

    public LocationSearchModel(String name, double lat, double lng) {
        this.name = name;
        this.lat = lat;
        this.lng = lng;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    @Override
    public String toString() {
        return "LocationSearchModel{" +
                "name='" + name + '\'' +
                ", lat=" + lat +
                ", lng=" + lng +
                '}';
    }
}

/*
 * Holds a city name and a float-array location, read through getters and printed by toString.
 */
package com.welmedor.android.guidebase.model.entities.rest;

import com.welmedor.android.guidebase.model.base.BaseModel;

import java.util.Arrays;

public class City extends BaseModel {

    private String name;

    private float[] location;

    public City() {}

    public String getName() {
        return name;
    }

    public float[] getLocation() {
        // Returns the stored array itself, so writes to it change this city.
        return location;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" when location is null.
        return "City{" +
                "name='" + name + '\'' +
                ", location=" + Arrays.toString(location) +
                '}';
    }
}

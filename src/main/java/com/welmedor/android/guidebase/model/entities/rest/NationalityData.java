/*
 * A nationality entry with a name and a short code, read by Gson from the keys name and shortCode.
 * There are no setters, so both values stay as parsed.
 */
package com.welmedor.android.guidebase.model.entities.rest;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class NationalityData extends BaseModel {

    private String name;
    private String shortCode;

    public String getName() {
        return name;
    }

    public String getShortCode() {
        return shortCode;
    }

    @Override
    public String toString() {
        return "NationalityData{" +
                "name='" + name + '\'' +
                ", shortCode='" + shortCode + '\'' +
                '}';
    }
}

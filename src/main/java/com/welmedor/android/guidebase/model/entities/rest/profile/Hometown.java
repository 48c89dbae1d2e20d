/*
 * Names a hometown and its country as two read-only strings, printed quoted by toString.
 * GuidebaseUser holds one of these and returns it without a null check.
 */
package com.welmedor.android.guidebase.model.entities.rest.profile;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class Hometown extends BaseModel {

    private String name;
    private String country;

    public String getName() {
        return name;
    }

    public String getCountry() {
        return country;
    }

    @Override
    public String toString() {
        return "Hometown{" +
                "name='" + name + '\'' +
                ", country='" + country + '\'' +
                '}';
    }
}

/*
 * One part of a geocoded address. SerializedName maps long_name and short_name, and types is read
 * as a list of strings.
 */
package com.welmedor.android.guidebase.model.entities.rest;

import com.google.gson.annotations.SerializedName;
import com.welmedor.android.guidebase.model.base.BaseModel;
import java.util.List;

public class AddressComponent extends BaseModel {

    @SerializedName("long_name")
    private String longName;
    @SerializedName("short_name")
    private String shortName;
    private List<String> types;

    /**
     * Returns false when types is absent, and true only for an exact "country" entry.
     */
    public boolean hasCountry() {
        return types != null && types.contains("country");
    }

    @Override
    public String toString() {
        return "AddressComponent{" +
                "longName='" + longName + '\'' +
                ", shortName='" + shortName + '\'' +
                ", types=" + types +
                '}';
    }
}

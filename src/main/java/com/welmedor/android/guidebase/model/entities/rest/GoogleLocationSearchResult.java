/*
 * Models one location search result. The annotated fields map snake_case JSON keys to Java names,
 * and geometry nests the coordinates. hasCountryComponent checks whether any address part reports
 * a country.
 */
package com.welmedor.android.guidebase.model.entities.rest;

import com.welmedor.android.guidebase.model.base.BaseModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GoogleLocationSearchResult extends BaseModel {

    @SerializedName("formatted_address")
    private String formattedAddress;

    private Geometry geometry;

    @SerializedName("address_components")
    private ArrayList<AddressComponent> addressComponents;

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public ArrayList<AddressComponent> getAddressComponents() {
        return addressComponents;
    }

    /**
     * It verifies if a component with a country type is part of the address components array.
     */
    public boolean hasCountryComponent(){

        // Null and empty lists both answer false without entering the loop.
        if (addressComponents == null || addressComponents.isEmpty())
            return false;

        int count = addressComponents.size();

        // Scans from the last component backwards and stops at the first match; the result equals
        // a forward scan, and only the order of the hasCountry calls differs.
        for (int i = count - 1; i >= 0; i--){
            if (addressComponents.get(i).hasCountry())
                return true;
        }

        return false;
    }

    @Override
    public String toString() {
        // Address components are left out of the printed form.
        return "GoogleLocationSearchResult{" +
                "formattedAddress='" + formattedAddress + '\'' +
                ", geometry=" + geometry +
                '}';
    }
}

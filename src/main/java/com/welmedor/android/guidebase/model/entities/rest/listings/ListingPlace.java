/*
 * City and country as plain strings, read-only and with no validation. toString prints both
 * quoted, so null fields appear as the text null.
 */
package com.welmedor.android.guidebase.model.entities.rest.listings;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class ListingPlace extends BaseModel {

    private String city;
    private String country;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    @Override
    public String toString() {
        return "ListingPlace{" +
                "city='" + city + '\'' +
                ", country='" + country + '\'' +
                '}';
    }
}

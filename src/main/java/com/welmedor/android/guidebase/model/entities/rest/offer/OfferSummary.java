/*
 * Holds an int status and a price string with no getters, so both are visible only through
 * toString.
 */
package com.welmedor.android.guidebase.model.entities.rest.offer;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class OfferSummary extends BaseModel {

    private int status;
    private String price;

    @Override
    public String toString() {
        return "OfferSummary{" +
                "status=" + status +
                ", price='" + price + '\'' +
                '}';
    }
}

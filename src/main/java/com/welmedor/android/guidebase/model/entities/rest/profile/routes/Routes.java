/*
 * Holds a list of ListingData under a data field. The getter and setter pass the same ArrayList
 * reference straight through, so callers share and can mutate the stored list. toString prints it.
 */
package com.welmedor.android.guidebase.model.entities.rest.profile.routes;

import com.welmedor.android.guidebase.model.base.BaseModel;
import com.welmedor.android.guidebase.model.entities.rest.listings.ListingData;

import java.util.ArrayList;

public class Routes extends BaseModel {
    private ArrayList<ListingData> data;

    public ArrayList<ListingData> getData() {
        return data;
    }

    public void setData(ArrayList<ListingData> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "Routes{" +
                "data=" + data +
                '}';
    }
}

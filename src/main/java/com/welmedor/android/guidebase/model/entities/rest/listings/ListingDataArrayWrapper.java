/*
 * Wraps a list of ListingData. setData replaces the reference and getData returns it unchanged, so
 * the caller and this object share one list.
 */
package com.welmedor.android.guidebase.model.entities.rest.listings;

import com.welmedor.android.guidebase.model.base.BaseModel;
import java.util.List;

public class ListingDataArrayWrapper extends BaseModel {

    private List<ListingData> data;

    public List<ListingData> getData() {
        return data;
    }

    public void setData(List<ListingData> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ListingDataArrayWrapper{" +
                "data=" + data +
                '}';
    }
}

/*
 * Holds only a long id, read-only, which toString prints. The id stays 0 unless it is filled from
 * outside.
 */
package com.welmedor.android.guidebase.model.entities.rest.listings;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class Data extends BaseModel {

    private long id;

    public long getId() {
        return id;
    }

    @Override
    public String toString() {
        return "Data{" +
                "id=" + id +
                '}';
    }
}

/*
 * A guide's id and name filled by Gson; only toString reads them.
 */
package com.welmedor.android.guidebase.model.entities.rest;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class Guide extends BaseModel {

    private long id;
    private String name;

    @Override
    public String toString() {
        return "Guide{" +
                "id=" + id +
                ", name='" + name + '\'' +
                '}';
    }
}

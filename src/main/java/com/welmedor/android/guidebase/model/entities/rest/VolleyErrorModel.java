/*
 * Holds an error code string and a longer error description. Both are read-only through getters,
 * and toString prints both quoted, so a null shows as the text null.
 */
package com.welmedor.android.guidebase.model.entities.rest;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class VolleyErrorModel extends BaseModel {

    private String error;
    private String error_description;

    public String getError() {
        return error;
    }

    public String getErrorDescription() {
        return error_description;
    }

    @Override
    public String toString() {
        return "VolleyErrorModel{" +
                "error='" + error + '\'' +
                ", error_description='" + error_description + '\'' +
                '}';
    }
}

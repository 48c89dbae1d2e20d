/*
 * Holds an IdentityData, a boolean status and a type string, all read-only. The status getter is
 * named getStatus, and data may be null.
 */
package com.welmedor.android.guidebase.model.entities.rest.verification;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class Identity extends BaseModel {
    private IdentityData data;
    private boolean status;
    private String type;

    public IdentityData getData() {
        return data;
    }

    public boolean getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }
}

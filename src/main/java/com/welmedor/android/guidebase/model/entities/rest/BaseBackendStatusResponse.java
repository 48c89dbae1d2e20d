/*
 * Holds the status string from a backend reply; it is null when the reply has no status key.
 */
package com.welmedor.android.guidebase.model.entities.rest;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class BaseBackendStatusResponse extends BaseModel {

    private String status;

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "BaseBackendStatusResponse{" +
                "status='" + status + '\'' +
                '}';
    }
}

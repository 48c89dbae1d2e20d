/*
 * A reply to a password request holding the backend's status string, which only toString exposes.
 */
package com.welmedor.android.guidebase.model.entities.rest;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class RequestPasswordResponse extends BaseModel {

    private String status;

    @Override
    public String toString() {
        return "RequestPasswordResponse{" +
                "status='" + status + '\'' +
                '}';
    }
}

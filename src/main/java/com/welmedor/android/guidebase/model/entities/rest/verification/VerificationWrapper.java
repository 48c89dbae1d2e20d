package com.welmedor.android.guidebase.model.entities.rest.verification;

import com.welmedor.android.guidebase.model.base.BaseModel;

/**
 * Wraps one Verification under data, read-only, returning null when the field is absent.
 */
public class VerificationWrapper extends BaseModel {
    private Verification data;

    public Verification getData() {
        return data;
    }


}

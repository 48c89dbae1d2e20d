/*
 * Holds three strings, front, back and passport, each exposed only through a getter. Each is null
 * when it was never filled.
 */
package com.welmedor.android.guidebase.model.entities.rest.verification;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class IdentityData extends BaseModel {
    private String front;
    private String back;
    private String passport;

    public String getFront() {
        return front;
    }

    public String getBack() {
        return back;
    }

    public String getPassport() {
        return passport;
    }
}

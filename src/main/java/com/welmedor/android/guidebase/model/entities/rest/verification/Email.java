/*
 * Pairs a data string with a boolean status flag, both read-only. The flag's getter is named
 * getStatus.
 */
package com.welmedor.android.guidebase.model.entities.rest.verification;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class Email extends BaseModel {

    private String data;
    private boolean status;

    public String getData() {
        return data;
    }

    public boolean getStatus() {
        return status;
    }
}

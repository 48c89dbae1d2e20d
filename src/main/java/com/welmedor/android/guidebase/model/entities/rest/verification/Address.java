/*
 * Holds street, number, postal code and hometown strings plus a boolean status flag, all read-only
 * through getters. Status is false and the strings are null until the fields are filled.
 */
package com.welmedor.android.guidebase.model.entities.rest.verification;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class Address extends BaseModel {

    private String street;
    private String num;
    private String postalcode;
    private String hometown;
    private boolean status;

    public boolean isStatus() {
        return status;
    }

    public String getStreet() {
        return street;
    }

    public String getNum() {
        return num;
    }

    public String getPostalcode() {
        return postalcode;
    }

    public String getHometown() {
        return hometown;
    }
}

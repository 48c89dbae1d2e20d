/*
 * Read-only verification entry holding a first name, a last name and a boolean status. There are
 * no setters, so each value is whatever the object was populated with, and the strings may be
 * null; toString prints all three.
 */
package com.welmedor.android.guidebase.model.entities.rest.verification;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class Name extends BaseModel {

    private String firstName;
    private String lastName;
    private boolean status;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public boolean getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "Name{" +
                "firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", status=" + status +
                '}';
    }
}

/*
 * Pairs a ProfileSeoData with a TypeOfConnection, each behind a plain getter and setter. Neither
 * getter substitutes a default, so both may return null until their field is set.
 */
package com.welmedor.android.guidebase.model.entities.rest.settings.policy;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class PrivacyPolicyData extends BaseModel {

    private ProfileSeoData profile;
    private TypeOfConnection connection;

    public TypeOfConnection getConnection() {
        return connection;
    }

    public void setConnection(TypeOfConnection connection) {
        this.connection = connection;
    }

    public ProfileSeoData getProfile() {
        return profile;
    }

    public void setProfile(ProfileSeoData profile) {
        this.profile = profile;
    }
}

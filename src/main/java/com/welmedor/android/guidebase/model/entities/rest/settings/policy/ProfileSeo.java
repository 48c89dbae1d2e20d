/*
 * Read-only holder for one boolean status flag, which reads false unless the object was populated;
 * toString reports it.
 */
package com.welmedor.android.guidebase.model.entities.rest.settings.policy;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class ProfileSeo extends BaseModel {

    private boolean status;

    public boolean isStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "ProfileSeo{" +
                "status=" + status +
                '}';
    }
}

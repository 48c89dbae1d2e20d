/*
 * Wraps one PrivacyPolicyData under data. The getter returns null until the field is set.
 */
package com.welmedor.android.guidebase.model.entities.rest.settings.policy;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class PrivacyPolicyResponse extends BaseModel {
    private PrivacyPolicyData data;

    public PrivacyPolicyData getData() {
        return data;
    }

    public void setData(PrivacyPolicyData data) {
        this.data = data;
    }
}

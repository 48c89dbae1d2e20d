/*
 * Wraps a single GuidebaseUser under a data field, with a plain getter and setter and no null
 * fallback.
 */
package com.welmedor.android.guidebase.model.entities.rest.profile;

public class ProfileInfoResponse {
    private GuidebaseUser data;

    public GuidebaseUser getData() {
        return data;
    }

    public void setData(GuidebaseUser data) {
        this.data = data;
    }
}

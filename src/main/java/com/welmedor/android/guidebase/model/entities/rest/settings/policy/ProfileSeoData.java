/*
 * Holds one ProfileSeo under seo.
 */
package com.welmedor.android.guidebase.model.entities.rest.settings.policy;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class ProfileSeoData extends BaseModel {
    private ProfileSeo seo;

    public ProfileSeo getSeo() {
        // Never returns null: an unset seo yields a new ProfileSeo on each call, and that object
        // is not stored.
        return seo != null ? seo : new ProfileSeo();
    }

    public void setSeo(ProfileSeo seo) {
        this.seo = seo;
    }
}

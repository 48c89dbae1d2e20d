/*
 * Groups three UserNotificationsSettingsData values, push, email and sms, each with a getter and
 * setter. The push and email getters fall back to defaults when their field is null; the sms
 * getter does not.
 */
package com.welmedor.android.guidebase.model.entities.rest.settings.policy;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class BookingData extends BaseModel {
    private UserNotificationsSettingsData push;
    private UserNotificationsSettingsData email;
    private UserNotificationsSettingsData sms;

    public UserNotificationsSettingsData getPush() {
        // When push is null this builds a new default instance on each call without storing it, so
        // edits to the returned object do not persist.
        return push != null ? push : new UserNotificationsSettingsData();
    }

    public void setPush(UserNotificationsSettingsData push) {
        this.push = push;
    }

    public UserNotificationsSettingsData getEmail() {
        // Same fallback as push: the result is never null, but it is a fresh, unstored object
        // while the field is unset.
        return email != null ? email : new UserNotificationsSettingsData();
    }

    public void setEmail(UserNotificationsSettingsData email) {
        this.email = email;
    }

    public UserNotificationsSettingsData getSms() {
        // Unlike push and email, this returns the raw field, so the result can be null.
        return sms;
    }

    public void setSms(UserNotificationsSettingsData sms) {
        this.sms = sms;
    }

    @Override
    public String toString() {
        return "BookingData{" +
                "push=" + push +
                ", email=" + email +
                ", sms=" + sms +
                '}';
    }
}

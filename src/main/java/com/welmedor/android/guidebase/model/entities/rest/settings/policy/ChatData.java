/*
 * Holds a single push UserNotificationsSettingsData, read through a getter that never returns
 * null.
 */
package com.welmedor.android.guidebase.model.entities.rest.settings.policy;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class ChatData extends BaseModel {
    private UserNotificationsSettingsData push;

    public UserNotificationsSettingsData getPush() {
        // When push is unset, each call builds a new default object that is not kept, so changes
        // to it are discarded.
        return push != null ? push : new UserNotificationsSettingsData();
    }

    public void setPush(UserNotificationsSettingsData push) {
        this.push = push;
    }

    @Override
    public String toString() {
        return "ChatData{" +
                "push=" + push +
                '}';
    }
}

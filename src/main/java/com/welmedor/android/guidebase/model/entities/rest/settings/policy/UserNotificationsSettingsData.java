/*
 * Read-only pair of a data string and a boolean status for one notification setting. Neither field
 * has a setter, and toString prints both, quoting the string.
 */
package com.welmedor.android.guidebase.model.entities.rest.settings.policy;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class UserNotificationsSettingsData extends BaseModel {

    private String data;
    private boolean status;

    public String getData() {
        return data;
    }

    public boolean isStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "UserNotificationsSettingsData{" +
                "data='" + data + '\'' +
                ", status=" + status +
                '}';
    }
}

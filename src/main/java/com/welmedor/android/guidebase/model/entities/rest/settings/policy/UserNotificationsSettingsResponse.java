/*
 * Wraps one UserNotificationsSettings under data with a getter and setter. toString prints it
 * through the nested object's toString. The getter may return null.
 */
package com.welmedor.android.guidebase.model.entities.rest.settings.policy;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class UserNotificationsSettingsResponse extends BaseModel {
    private UserNotificationsSettings data;

    public UserNotificationsSettings getData() {
        return data;
    }

    public void setData(UserNotificationsSettings data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "UserNotificationsSettingsResponse{" +
                "data=" + data +
                '}';
    }
}

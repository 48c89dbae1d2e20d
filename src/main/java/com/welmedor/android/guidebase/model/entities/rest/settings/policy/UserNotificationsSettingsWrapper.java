/*
 * Holds one UserNotificationsSettings under data, readable through a getter with no setter in this
 * class.
 */
package com.welmedor.android.guidebase.model.entities.rest.settings.policy;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class UserNotificationsSettingsWrapper extends BaseModel {
    private UserNotificationsSettings data;

    public UserNotificationsSettings getData() {
        return data;
    }

    @Override
    public String toString() {
        return "SportActivityWrapper{" + "data=" + data + '}';
    }

}

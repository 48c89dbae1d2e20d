/*
 * An activity with an int id and a name. Only name has a getter, so the id is visible only through
 * toString.
 */
package com.welmedor.android.guidebase.model.entities.rest.profile;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class UserActivity extends BaseModel {

    private int id;
    private String name;

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "UserActivity{" +
                "id=" + id +
                ", name='" + name + '\'' +
                '}';
    }
}

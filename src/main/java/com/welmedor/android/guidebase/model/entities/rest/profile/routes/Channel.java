/*
 * Holds one channel name string, read-only. toString prints it quoted, so a null shows as the text
 * null.
 */
package com.welmedor.android.guidebase.model.entities.rest.profile.routes;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class Channel extends BaseModel {

    private String name;

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Channel{" +
                "name='" + name + '\'' +
                '}';
    }
}

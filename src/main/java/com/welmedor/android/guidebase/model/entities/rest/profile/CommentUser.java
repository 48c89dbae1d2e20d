/*
 * Author data for a comment: first name, last name and avatar, all read-only. Unlike
 * GuidebaseUser, there is no combined-name helper, so callers join the names themselves, and null
 * parts print as null in toString.
 */
package com.welmedor.android.guidebase.model.entities.rest.profile;

import com.welmedor.android.guidebase.model.base.BaseModel;
import com.welmedor.android.guidebase.model.entities.rest.Avatar;

public class CommentUser extends BaseModel {

    private String first_name;
    private String last_name;
    private Avatar avatar;

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public Avatar getAvatar() {
        return avatar;
    }

    @Override
    public String toString() {
        return "CommentUser{" +
                "first_name='" + first_name + '\'' +
                ", last_name='" + last_name + '\'' +
                ", avatar=" + avatar +
                '}';
    }
}

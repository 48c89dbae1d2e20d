/*
 * A date string paired with a timezone string. Only date has a getter, so timezone can be read
 * only through toString, and nothing here combines the two.
 */
package com.welmedor.android.guidebase.model.entities.rest.profile;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class CommentTime extends BaseModel {

    private String date;
    private String timezone;

    public String getDate() {
        return date;
    }

    @Override
    public String toString() {
        return "CommentTime{" +
                "date='" + date + '\'' +
                ", timezone='" + timezone + '\'' +
                '}';
    }
}

/*
 * A review with an integer rating and a comment. No range is enforced on the rating, and both
 * fields are read-only.
 */
package com.welmedor.android.guidebase.model.entities.rest.conversation;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class UserReview extends BaseModel {

    private int rating;
    private String comment;

    public int getRating() {
        return rating;
    }

    public String getComment() {
        return comment;
    }

    @Override
    public String toString() {
        return "UserReview{" +
                "rating=" + rating +
                ", comment='" + comment + '\'' +
                '}';
    }
}

/*
 * Holds one review: the writing user, the comment text, an integer rating and a CommentTime, each
 * with a getter and setter. Only the user getter substitutes a default when its field is null; the
 * others return the stored value as is.
 */
package com.welmedor.android.guidebase.model.entities.rest.profile;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class Review extends BaseModel {
    private CommentUser user;
    private String comment;
    private int rating;
    private CommentTime time;

    public CommentUser getUser() {
        // A null user yields a fresh empty CommentUser on every call. It is not stored, so callers
        // never see null, but changes made to it are lost.
        return user != null? user: new CommentUser();
    }

    public void setUser(CommentUser user) {
        this.user = user;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public CommentTime getTime() {
        return time;
    }

    public void setTime(CommentTime time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "Review{" +
                "user=" + user +
                ", comment='" + comment + '\'' +
                ", rating=" + rating +
                ", time=" + time +
                '}';
    }
}

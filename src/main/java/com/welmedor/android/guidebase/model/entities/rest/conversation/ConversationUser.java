/*
 * One participant of a conversation, with a name, avatar, review score and verified flag.
 */
package com.welmedor.android.guidebase.model.entities.rest.conversation;

import com.welmedor.android.guidebase.model.base.BaseModel;
import com.welmedor.android.guidebase.model.entities.rest.Avatar;

public class ConversationUser extends BaseModel {

    private int id;
    private String first_name;
    private String last_name;
    private Avatar avatar;
    private float reviews;
    private int verified;

    /**
     * Sets only the two names. id stays 0, avatar null, reviews 0 and verified 0, so isVerified
     * returns false for a user built this way.
     */
    public ConversationUser(String firstName, String lastName) {
        this.first_name = firstName;
        this.last_name = lastName;
    }

    public int getId() {
        return id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public Avatar getAvatar() {
        return avatar;
    }

    public float getReviews() {
        return reviews;
    }

    public boolean isVerified() {
        // Only exactly 1 means verified; 0, 2 or any other value returns false.
        return verified == 1;
    }

    @Override
    public String toString() {
        return "ConversationUser{" +
                "id=" + id +
                ", first_name='" + first_name + '\'' +
                ", last_name='" + last_name + '\'' +
                ", avatar=" + avatar +
                ", reviews=" + reviews +
                ", verified=" + verified +
                '}';
    }
}

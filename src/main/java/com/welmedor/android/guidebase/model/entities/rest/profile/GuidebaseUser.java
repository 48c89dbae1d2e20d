/*
 * Full user profile: identity, avatar, biography, hometown, activity and language lists, review
 * and booking figures, verification and currency settings, an unread count, a channel, chats and
 * routes. Only verified can change after the object is built, through setVerified. Two helpers
 * derive values: getFirstAndLastName joins the names, and getChannel unwraps the nested channel
 * with a fallback.
 */
package com.welmedor.android.guidebase.model.entities.rest.profile;

import com.welmedor.android.guidebase.model.base.BaseModel;
import com.welmedor.android.guidebase.model.entities.rest.Avatar;
import com.welmedor.android.guidebase.model.entities.rest.conversation.ConversationWrapper;
import com.welmedor.android.guidebase.model.entities.rest.profile.routes.ChannelWrap;
import com.welmedor.android.guidebase.model.entities.rest.profile.routes.Routes;
import java.util.List;

public class GuidebaseUser extends BaseModel {

    private long id;
    private String type;
    private String firstname;
    private String lastname;
    private Avatar avatar;
    private String about;
    private String certification;
    private String birthday;
    /**
     * age and birthday are both strings, and nothing here derives one from the other, so they can
     * disagree.
     */
    private String age;
    private Hometown hometown;
    private List<UserActivity> activities;
    private List<UserLanguage> languages;
    private float reviews;
    private int reviews_number;
    private int booking;
    private float reply_rate;
    private String guide_type;
    private int verified;
    private int currency;
    private int unread;
    private ChannelWrap channel;
    private ConversationWrapper chats;
    /**
     * routes has no getter and appears only in toString.
     */
    private Routes routes;

    public long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns firstname only; use getFirstAndLastName to get both names.
     */
    public String getName() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public Avatar getAvatar() {
        return avatar;
    }

    public String getAbout() {
        return about;
    }

    public String getCertification() {
        return certification;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getAge() {
        return age;
    }

    public Hometown getHometown() {
        return hometown;
    }

    public List<UserActivity> getActivities() {
        return activities;
    }

    public List<UserLanguage> getLanguages() {
        return languages;
    }

    public float getReviews() {
        return reviews;
    }

    public int getReviewsNumber() {
        return reviews_number;
    }

    public int getBooking() {
        return booking;
    }

    public float getReplyRate() {
        return reply_rate;
    }

    public String getGuideType() {
        return guide_type;
    }

    public void setVerified(int verified) {
        this.verified = verified;
    }

    /**
     * currency is an int id, as in GuideOfferToExplorer, rather than a CurrencyInfo object.
     */
    public int getCurrency() {
        return currency;
    }

    /**
     * Returns the raw count; unlike Conversation, there is no boolean helper here.
     */
    public int getUnread() {
        return unread;
    }

    public ConversationWrapper getChats() {
        return chats;
    }

    public String getFirstAndLastName() {
        // String concatenation turns a null part into the text null, so firstname "A" with
        // lastname null gives "A null".
        return firstname + " " + lastname;
    }

    public boolean isVerified() {
        // Only exactly 1 counts as verified; any other value, including one set through
        // setVerified, returns false.
        return verified == 1;
    }

    public String getChannel() {
        // Returns "" instead of null when channel is null, so callers always get a string.
        // Otherwise it delegates to ChannelWrap.getChannel.
        return channel != null ? channel.getChannel() : "";
    }

    @Override
    public String toString() {
        return "GuidebaseUser{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", firstname='" + firstname + '\'' +
                ", lastname='" + lastname + '\'' +
                ", avatar=" + avatar +
                ", about='" + about + '\'' +
                ", certification='" + certification + '\'' +
                ", birthday='" + birthday + '\'' +
                ", age='" + age + '\'' +
                ", hometown=" + hometown +
                ", activities=" + activities +
                ", languages=" + languages +
                ", reviews=" + reviews +
                ", reviews_number=" + reviews_number +
                ", booking=" + booking +
                ", reply_rate=" + reply_rate +
                ", guide_type='" + guide_type + '\'' +
                ", verified=" + verified +
                ", currency=" + currency +
                ", unread=" + unread +
                ", channel=" + channel +
                ", chats=" + chats +
                ", routes=" + routes +
                '}';
    }
}

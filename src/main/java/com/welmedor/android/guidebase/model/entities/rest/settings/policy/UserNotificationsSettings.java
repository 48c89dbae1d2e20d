/*
 * Collects notification settings: email and phone as UserNotificationsSettingsData, plus nested
 * BookingData and ChatData groups. All four getters return their fields unchanged, so any of them
 * may be null. The null fallbacks live inside BookingData and ChatData, not in this class.
 */
package com.welmedor.android.guidebase.model.entities.rest.settings.policy;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class UserNotificationsSettings extends BaseModel {
    private UserNotificationsSettingsData email;
    private UserNotificationsSettingsData phone;
    private BookingData booking;
    private ChatData chat;

    public UserNotificationsSettingsData getEmail() {
        return email;
    }

    public void setEmail(UserNotificationsSettingsData email) {
        this.email = email;
    }

    public UserNotificationsSettingsData getPhone() {
        return phone;
    }

    public void setPhone(UserNotificationsSettingsData phone) {
        this.phone = phone;
    }

    public BookingData getBooking() {
        return booking;
    }

    public void setBooking(BookingData booking) {
        this.booking = booking;
    }

    public ChatData getChat() {
        return chat;
    }

    public void setChat(ChatData chat) {
        this.chat = chat;
    }

    @Override
    public String toString() {
        // The text for each field comes from that nested type's own toString, or "null" when the
        // field is unset.
        return "UserNotificationsSettings{" +
                "email=" + email +
                ", phone=" + phone +
                ", booking=" + booking +
                ", chat=" + chat +
                '}';
    }
}

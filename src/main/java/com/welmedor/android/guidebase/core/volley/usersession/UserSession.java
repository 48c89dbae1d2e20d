/*
 * Holds the signed-in user in a process-wide singleton and answers session questions from it. A
 * non-null user means logged in, and each accessor falls back to a neutral value (NONE, -1, null
 * or false) when nobody is logged in.
 */
package com.welmedor.android.guidebase.core.volley.usersession;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welmedor.android.guidebase.model.entities.UserType;
import com.welmedor.android.guidebase.model.entities.rest.profile.GuidebaseUser;
import com.welmedor.android.guidebase.model.entities.rest.profile.Hometown;

import java.util.Locale;

public class UserSession {

    private static UserSession sInstance;
    private GuidebaseUser mGuidebaseUser;

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public synchronized static UserSession getInstance() {
        if (sInstance == null) {
            sInstance = new UserSession();
        }
        return sInstance;
    }

    @Nullable
    public GuidebaseUser getGuidebaseUser() {
        return mGuidebaseUser;
    }

    public void login(@NonNull GuidebaseUser guidebaseUser) {
        this.mGuidebaseUser = guidebaseUser;
    }

    public void logout(@NonNull Context context) {
        this.mGuidebaseUser = null;
    }

    public boolean isLoggedIn() {
        return mGuidebaseUser != null;
    }

    /**
     * The type string is upper-cased with the English locale and matched by enum name, so "x_y"
     * looks up X_Y; a string with no matching constant makes valueOf throw
     * IllegalArgumentException.
     */
    public UserType getCurrentUserType() {
        return mGuidebaseUser != null && mGuidebaseUser.getType() != null
                ? UserType.valueOf(mGuidebaseUser.getType().toUpperCase(Locale.ENGLISH))
                : UserType.NONE;
    }

    public Hometown getHometown() {
        return isLoggedIn() ? mGuidebaseUser.getHometown() : null;
    }

    public boolean isMyProfile(@NonNull GuidebaseUser guidebaseUser) {
        // Compares ids only, so two different GuidebaseUser objects with the same id count as the
        // same profile.
        return mGuidebaseUser != null && mGuidebaseUser.getId() == guidebaseUser.getId();
    }

    public boolean isMyProfile(long userId) {
        return mGuidebaseUser != null && mGuidebaseUser.getId() == userId;
    }

    public long getId() {
        return mGuidebaseUser != null ? mGuidebaseUser.getId() : -1;
    }

    public String getChannel() {
        return mGuidebaseUser != null ? mGuidebaseUser.getChannel() : null;
    }

    public boolean isVerified() {
        return mGuidebaseUser != null && mGuidebaseUser.isVerified();
    }
}

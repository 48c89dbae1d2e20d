/*
 * Opens a user profile screen. The static launchers put the user id, the user type and optionally
 * a tour id into the Intent extras, start this activity from an AppCompatActivity and play a
 * slide-in enter transition. On first creation, onCreate reads those extras back and places a
 * ProfileMainFragment into the fragment container. A back press finishes the activity with the
 * matching slide-out exit.
 */
package com.welmedor.android.guidebase.profile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.activity.BaseActivity;
import com.welmedor.android.guidebase.model.entities.UserType;
import com.welmedor.android.guidebase.profile.fragment.ProfileMainFragment;

public class ProfileActivity extends BaseActivity {

    /**
     * Static part
     * */

    private static final String KEY_USER_ID = "key_user_id";
    private static final String KEY_USER_TYPE = "key_user_type";
    private static final String KEY_TOUR_ID = "key_tour_id";

    public static void showGuideProfile(Context context, long userId, @NonNull UserType type){

        Intent openActivityIntent = new Intent(context, ProfileActivity.class);
        openActivityIntent.putExtra(KEY_USER_ID, userId);
        openActivityIntent.putExtra(KEY_USER_TYPE, type);

        // The caller must be an AppCompatActivity. Any other context throws before the cast below,
        // so that cast cannot fail.
        if (context instanceof AppCompatActivity) {
            context.startActivity(openActivityIntent);
        } else {
            throw new RuntimeException("Please run this method from an AppCompatActivity");
        }

        ((AppCompatActivity) context).overridePendingTransition(R.anim.translate_left_in, R.anim.stay);
    }

    /**
     * Same as the overload above, but also stores a tour id for the fragment.
     */
    public static void showGuideProfile(Context context, long userId, int tourId, @NonNull UserType type){

        Intent openActivityIntent = new Intent(context, ProfileActivity.class);
        openActivityIntent.putExtra(KEY_USER_ID, userId);
        openActivityIntent.putExtra(KEY_USER_TYPE, type);
        openActivityIntent.putExtra(KEY_TOUR_ID, tourId);

        if (context instanceof AppCompatActivity) {
            context.startActivity(openActivityIntent);
        } else {
            throw new RuntimeException("Please run this method from an AppCompatActivity");
        }

        ((AppCompatActivity) context).overridePendingTransition(R.anim.translate_left_in, R.anim.stay);
    }

    /**
     * Class methods
     * */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_container);

        // Skipped when restoring from saved state, so the fragment the system restores is kept
        // instead of a new one being built.
        if (savedInstanceState == null) {
            Bundle bundle = getIntent().getExtras();
            long userId;
            UserType userType;
            int tourId;
            if (bundle != null && bundle.containsKey(KEY_USER_ID)) {
                userId = bundle.getLong(KEY_USER_ID);
                // Bundle.getInt returns 0 when the key is absent, so launches through the first
                // overload pass tourId 0.
                tourId = bundle.getInt(KEY_TOUR_ID);
                userType = (UserType) bundle.getSerializable(KEY_USER_TYPE);

                // A missing or null user type adds no fragment, leaving the container empty.
                if(userType != null) {
                    replaceFragment(R.id.fragment_container, ProfileMainFragment.getInstance(userId, tourId, userType), false);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Overrides the default transition so the leaving screen slides right while the one below
        // stays still, mirroring the launch animation.
        finish();
        overridePendingTransition(R.anim.stay, R.anim.translate_right_out);
    }
}

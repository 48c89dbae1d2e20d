/*
 * Hosts CalendarAvailabilityPickerFragment in a plain container: getLaunchIntent packs the user
 * and trip ids, and onCreate reads them back and adds the fragment on first creation only.
 */
package com.welmedor.android.guidebase.calendar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.activity.BaseActivity;
import com.welmedor.android.guidebase.calendar.fragment.CalendarAvailabilityPickerFragment;

/**
 * Lets an explorer pick booking dates inside one of a guide's listings or trips.
 */
public class CalendarAvailabilityPickerActivity extends BaseActivity {
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_TRIP_ID = "trip_id";

    public static Intent getLaunchIntent(@NonNull Context context, long userId, long tripId) {
        Intent intent = new Intent(context, CalendarAvailabilityPickerActivity.class);
        intent.putExtra(KEY_USER_ID, userId);
        intent.putExtra(KEY_TRIP_ID, tripId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);

        // Skipped on recreation, since the fragment manager restores the existing fragment; a
        // missing extra reads as -1.
        if (savedInstanceState == null) {
            long userId = getIntent().getLongExtra(KEY_USER_ID, -1);
            long tripId = getIntent().getLongExtra(KEY_TRIP_ID, -1);
            // The factory takes the trip id first and the user id second, the reverse of
            // getLaunchIntent.
            replaceFragment(R.id.fragment_container, CalendarAvailabilityPickerFragment.newInstance(tripId, userId), false);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit transition with the stay and translate_right_out animations.
        overridePendingTransition(R.anim.stay, R.anim.translate_right_out);
    }
}

/*
 * Hosts PickListingDateFragment. getLaunchIntent carries a ListingData and which date to change,
 * and onCreate builds the editing fragment from them; without both extras it builds the fragment
 * from the integer listing type instead, which getLaunchIntent never sets.
 */
package com.welmedor.android.guidebase.calendar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.activity.BaseActivity;
import com.welmedor.android.guidebase.calendar.fragment.PickListingDateFragment;
import com.welmedor.android.guidebase.model.entities.rest.listings.ListingData;

/**
 * Picks the dates of a new listing or trip ("key_listing_type" 5 or 10), or changes those of one being edited.
 */
public class PickListingDateActivity extends BaseActivity {
    /**
     * Read only on the fallback path, defaulting to -1 when absent.
     */
    private static final String KEY_LISTING_TYPE = "key_listing_type";
    private static final String KEY_LISTING_DATA = "key_listing_data";
    private static final String KEY_DATE_TO_CHANGE = "key_date_to_change";

    public static Intent getLaunchIntent(@NonNull Context context, @NonNull ListingData data,
                                         @NonNull PickListingDateFragment.DateToChangeType changeType) {
        Intent intent = new Intent(context, PickListingDateActivity.class);
        intent.putExtra(KEY_LISTING_DATA, data);
        intent.putExtra(KEY_DATE_TO_CHANGE, changeType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);

        // Only on first creation; after recreation the fragment manager restores the fragment
        // already shown.
        if (savedInstanceState == null) {
            ListingData data = (ListingData) getIntent().getSerializableExtra(KEY_LISTING_DATA);
            PickListingDateFragment.DateToChangeType changeType =
                    (PickListingDateFragment.DateToChangeType) getIntent().getSerializableExtra(KEY_DATE_TO_CHANGE);
            // Both extras must be present for the edit path; if either is missing, getInstance
            // receives the listing type and true.
            replaceFragment(R.id.fragment_container, data != null && changeType != null
                    ? PickListingDateFragment.newInstance(data, changeType)
                    : PickListingDateFragment.getInstance(getIntent().getIntExtra(KEY_LISTING_TYPE, -1), true), false);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit transition with the stay and translate_right_out animations.
        overridePendingTransition(R.anim.stay, R.anim.translate_right_out);
    }
}

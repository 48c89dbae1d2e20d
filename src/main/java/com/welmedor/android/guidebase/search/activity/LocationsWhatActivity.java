/*
 * Hosts the sport activity picker. The static builders pack the options into an Intent, and
 * onCreate copies them into arguments for LocationsWhatFragment. The current selection is wrapped
 * in an ActivitiesSelectedEvent with flag true, and a guide's activities in one with flag false.
 * The fragment is added only on first creation, and back closes the screen with a downward slide.
 */
package com.welmedor.android.guidebase.search.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.activity.LocationAwareBaseActivity;
import com.welmedor.android.guidebase.model.entities.rest.SportActivity;
import com.welmedor.android.guidebase.search.events.ActivitiesSelectedEvent;
import com.welmedor.android.guidebase.search.fragment.LocationsWhatFragment;

import java.util.ArrayList;
import java.util.List;

public class LocationsWhatActivity extends LocationAwareBaseActivity {

    public static final String KEY_SELECTED_ACTIVITIES = "key_selected_activities";
    public static final String KEY_SINGLE_ONLY = "key_single_only";
    public static final String KEY_START_MAIN_SEARCH = "key_start_main_search";
    public static final String KEY_GUIDES_ACTIVITIES = "key_guides_activities";
    /**
     * Defaults to false when the launching intent lacks the flag.
     */
    private boolean mStartMainSearch = false;
    private int mSearchType;

    /**
     * Builds the intent for a picker over all activities. The caller's current selection is passed
     * so it appears pre-selected.
     */
    public static Intent getLaunchIntent(@NonNull Context from, boolean startMainSearch,
                                         ArrayList<SportActivity> selectedActivities, boolean singleOnly, boolean enableLocation) {
        Intent intent = new Intent(from, LocationsWhatActivity.class);
        intent.putExtra(KEY_START_MAIN_SEARCH, startMainSearch);
        intent.putExtra(KEY_SELECTED_ACTIVITIES, new ActivitiesSelectedEvent(selectedActivities, true));
        intent.putExtra(KEY_SINGLE_ONLY, singleOnly);
        intent.putExtra("key_enable_location_request", enableLocation);
        return intent;
    }

    /**
     * Variant that also passes a guide's own activities under KEY_GUIDES_ACTIVITIES and always
     * disables the location request.
     */
    public static Intent getLaunchIntentWithGuidesActivities(@NonNull Context from, boolean startMainSearch, List<SportActivity> guidesActivities,
                                                             ArrayList<SportActivity> selectedActivities, boolean singleOnly) {
        Intent intent = new Intent(from, LocationsWhatActivity.class);
        intent.putExtra(KEY_START_MAIN_SEARCH, startMainSearch);
        intent.putExtra(KEY_SELECTED_ACTIVITIES, new ActivitiesSelectedEvent(selectedActivities, true));
        intent.putExtra(KEY_GUIDES_ACTIVITIES, new ActivitiesSelectedEvent(guidesActivities, false));
        intent.putExtra(KEY_SINGLE_ONLY, singleOnly);
        intent.putExtra("key_enable_location_request", false);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);

        Bundle extras = getIntent().getExtras();
        // Extras are read without a null check. Both builders put extras on the intent, so
        // launches through them meet this precondition.
        if (extras.containsKey(KEY_START_MAIN_SEARCH)) {
            mStartMainSearch = extras.getBoolean(KEY_START_MAIN_SEARCH);
        }
        // Defaults to availability search. Neither builder sets KEY_SEARCH_TYPE, so a caller that
        // needs trip search must add it to the intent.
        mSearchType = LocationsSearchActivity.KEY_SEARCH_TYPE_AVAILABILITY;
        if (extras.containsKey(LocationsSearchActivity.KEY_SEARCH_TYPE)) {
            mSearchType = extras.getInt(LocationsSearchActivity.KEY_SEARCH_TYPE, LocationsSearchActivity.KEY_SEARCH_TYPE_AVAILABILITY);
        }
        // After recreation the fragment manager restores the existing fragment, so a second one is
        // not added.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putBoolean(KEY_START_MAIN_SEARCH, mStartMainSearch);
            args.putSerializable(KEY_SELECTED_ACTIVITIES, extras.getSerializable(KEY_SELECTED_ACTIVITIES));
            args.putInt(LocationsSearchActivity.KEY_SEARCH_TYPE, mSearchType);
            // A missing single-only flag reads as false, allowing multiple selections.
            args.putBoolean(KEY_SINGLE_ONLY, extras.getBoolean(KEY_SINGLE_ONLY));
            if (extras.containsKey(KEY_GUIDES_ACTIVITIES)) {
                args.putSerializable(KEY_GUIDES_ACTIVITIES, extras.getSerializable(KEY_GUIDES_ACTIVITIES));
            }
            replaceFragment(R.id.fragment_container, LocationsWhatFragment.newInstance(args), false);
        }
    }

    @Override
    public void onBackPressed() {
        // Closing with a downward slide matches the slide-in used when LocationsSearchActivity
        // opens this picker.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.stay, R.anim.translate_down_out);
    }
}

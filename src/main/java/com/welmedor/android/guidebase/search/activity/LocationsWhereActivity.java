/*
 * Hosts LocationsWhereFragment and feeds it the device location. getLaunchIntent stores two
 * behaviour flags and switches on location requests. onCreate builds the fragment from those flags
 * plus a search type. On every resume and every location update, the current search location goes
 * out as a one-element LocationsChangedEvent on the default EventBus. Nothing is posted while no
 * location is known.
 */
package com.welmedor.android.guidebase.search.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.activity.LocationAwareBaseActivity;
import com.welmedor.android.guidebase.model.entities.rest.LocationSearchModel;
import com.welmedor.android.guidebase.search.events.LocationsChangedEvent;
import com.welmedor.android.guidebase.search.fragment.LocationsWhereFragment;

import de.greenrobot.event.EventBus;

import java.util.Collections;

/**
 * "Where" screen: hosts LocationsWhereFragment and posts the device's location
 * as the current suggestion once the fragment listens (onResume) and whenever it changes.
 */
public class LocationsWhereActivity extends LocationAwareBaseActivity {

    /**
     * Keys shared by getLaunchIntent and onCreate; a mismatch would silently fall back to the
     * defaults read in onCreate.
     */
    private static final String KEY_FINISH_AFTER_SELECT = "key_finish_activity_after_select";
    private static final String KEY_START_SEARCH_ACTIVITY = "key_start_search_location_activity";

    public static Intent getLaunchIntent(@NonNull Context from, boolean finishAfterSelect, boolean startSearchActivity) {
        Intent intent = new Intent(from, LocationsWhereActivity.class);
        intent.putExtra(KEY_FINISH_AFTER_SELECT, finishAfterSelect);
        intent.putExtra(KEY_START_SEARCH_ACTIVITY, startSearchActivity);
        // The key is a literal, not one of this class's constants, and is set to true on every
        // Intent built here.
        intent.putExtra("key_enable_location_request", true);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);

        // Only on first creation; after recreation the restored fragment is kept instead of being
        // replaced.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            // Defaults differ per extra: finish-after-select is true when absent, start-search is
            // false, and the search type falls back to KEY_SEARCH_TYPE_AVAILABILITY, which applies
            // whenever the Intent came from getLaunchIntent because it never sets that extra.
            replaceFragment(R.id.fragment_container,
                    LocationsWhereFragment.newInstance(intent.getBooleanExtra(KEY_FINISH_AFTER_SELECT, true),
                            intent.getBooleanExtra(KEY_START_SEARCH_ACTIVITY, false),
                            intent.getIntExtra(LocationsSearchActivity.KEY_SEARCH_TYPE,
                                    LocationsSearchActivity.KEY_SEARCH_TYPE_AVAILABILITY)),
                    false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reposts on every resume, so the location is delivered again when the user returns to
        // this screen, not only when it changes.
        postCurrentLocation();
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        postCurrentLocation();
    }

    private void postCurrentLocation() {
        LocationSearchModel current = getSearchParamLocation();
        // No event is posted until a location is available, so subscribers never receive a list
        // containing null.
        if (current != null) {
            EventBus.getDefault().post(new LocationsChangedEvent(Collections.singletonList(current)));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so it replaces the default close animation: the screen
        // underneath stays put while this one slides down and out.
        overridePendingTransition(R.anim.stay, R.anim.translate_down_out);
    }
}

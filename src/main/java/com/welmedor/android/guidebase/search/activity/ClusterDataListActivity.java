/*
 * Reads map bounds, cluster data and search filters from the launching Intent, chooses a title
 * from the search type, and hosts a ClusterDataListFragment built from them. If the bounds or the
 * data are missing, it finishes straight away.
 */
package com.welmedor.android.guidebase.search.activity;

import android.content.Intent;
import android.os.Bundle;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.activity.BaseActivity;
import com.welmedor.android.guidebase.model.entities.rest.search.SearchClusterData;
import com.welmedor.android.guidebase.search.fragment.ClusterDataListFragment;
import com.google.android.gms.maps.model.LatLngBounds;

public class ClusterDataListActivity extends BaseActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);

        // Runs only on first creation; on recreation the fragment manager restores the fragment
        // that was already placed, so it is not replaced again.
        if(savedInstanceState == null) {
            final Intent intent = getIntent();

            // get params
            final LatLngBounds bounds = intent != null ? intent.getParcelableExtra("bounds") : null;
            // A null Intent leaves both bounds and data null, and the check below then finishes
            // the activity.
            final SearchClusterData data = intent != null ? ( SearchClusterData ) intent.getSerializableExtra("data") : null;

            // search params
            final String mSearchParamActivities = intent != null ? intent.getStringExtra("searchParamActivities") : null;
            final String mSearchParamDateFrom = intent != null ? intent.getStringExtra("searchParamDateFrom") : null;
            final String mSearchParamDateTo = intent != null ? intent.getStringExtra("searchParamDateTo") : null;
            // A missing type defaults to 0, and any value other than
            // LocationsSearchActivity.KEY_SEARCH_TYPE_AVAILABILITY gets the tours title.
            final int mSearchParamType = intent != null ? intent.getIntExtra("KEY_SEARCH_TYPE", 0) : 0;

            // choose title based on search type (1 = guides)
            final String title;
            if(mSearchParamType == LocationsSearchActivity.KEY_SEARCH_TYPE_AVAILABILITY) {
                title = getString(R.string.guides_in_that_area);
            } else {
                title = getString(R.string.tours_in_that_area);

            }

            if(bounds != null && data != null) {
                // The activity and date filters are passed on unchecked and may be null.
                replaceFragment(R.id.fragment_container, ClusterDataListFragment.getInstance(bounds, data, mSearchParamActivities, mSearchParamDateFrom, mSearchParamDateTo, title), false);
            } else {
                finish();
            }

        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the activity finishes and plays the stay and
        // slide-out-right animations.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.stay, R.anim.translate_right_out);
    }

}

/*
 * Shows search results for guides or trips in a list that fills from a network search. newInstance
 * packs location, activities and search type into arguments, and onCreate copies them into fields.
 * prepareUi picks the adapter for the search type, and onActivityCreated starts the first request.
 * Results return through onResponse or onError, since this fragment is its own ResponseListener. A
 * pull on the filter header posts a FilterPullEvent, and new parameters passed to
 * updateSearchParams run the search again.
 */
package com.welmedor.android.guidebase.search.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.availability.adapter.PopularTripsListAdapter;
import com.welmedor.android.guidebase.base.fragment.BaseFragment;
import com.welmedor.android.guidebase.common.views.TypefaceTextView;
import com.welmedor.android.guidebase.common.views.filter.pull.PullToFilterLayout;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.prefs.CorePreferences;
import com.welmedor.android.guidebase.core.volley.usersession.UserSession;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.core.volley.utils.VolleyErrorHelper;
import com.welmedor.android.guidebase.model.entities.UserType;
import com.welmedor.android.guidebase.model.entities.rest.search.GuideAvailability;
import com.welmedor.android.guidebase.profile.activity.ProfileActivity;
import com.welmedor.android.guidebase.search.activity.LocationsSearchActivity;
import com.welmedor.android.guidebase.search.adapter.GuideLocationsAdapter;
import com.welmedor.android.guidebase.search.events.FilterPullEvent;
import com.welmedor.android.guidebase.search.events.FragmentChangedEvent;
import com.welmedor.android.guidebase.search.events.FragmentType;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Presents a list of guides and guide trips.
 *
 */
public class LocationsSearchGuidesListFragment extends BaseFragment
        implements ResponseListener<List<GuideAvailability>>,
        AdapterView.OnItemClickListener {
    /**
     * Sent as the radius parameter of every request, as the string "200".
     */
    private static final int DEFAULT_RADIUS = 200;

    /**
     * Either GuideLocationsAdapter or PopularTripsListAdapter, chosen in prepareUi; later code
     * tells them apart with instanceof.
     */
    private BaseAdapter mAdapter;
    private ListView mListView;

    /**
     * Current search parameters, passed unchanged to each request; the dates stay null until
     * updateSearchParams sets them.
     */
    private String mSearchParamLocation;
    private String mSearchParamActivities;
    private String mSearchParamDateFrom;
    private String mSearchParamDateTo;
    private String mSearchParamRadius;
    /**
     * Compared with LocationsSearchActivity.KEY_SEARCH_TYPE_AVAILABILITY both to pick the adapter
     * and to pick the search call, so the two always agree.
     */
    private int mSearchParamType;
    private boolean mSearchParamShowVerifiedGuides;

    /**
     * Views of the pull-to-filter header, found in prepareUi and restyled by setFilterActive.
     */
    private RelativeLayout mPullFilterBackground;
    private TypefaceTextView mPullFilterIcon;
    private TypefaceTextView mPullFilterText;

    /**
     * Non-null only while a request is pending; shared by showProgressDialog and
     * dismissProgressDialog.
     */
    private ProgressDialog mProgressDialog;

    private static final String KEY_LOCATION = "key_location";
    private static final String KEY_ACTIVITIES = "key_activities";
    private static final String KEY_SEARCH_TYPE = "key_search_type";

    /**
     * @return A new instance of fragment LocationsSearchGuidesListFragment.
     */
    public static LocationsSearchGuidesListFragment newInstance(final String queryLocation, final String queryActivities, final int searchType) {
        // Parameters travel in the arguments Bundle, so onCreate can read them back when the
        // fragment is created.
        LocationsSearchGuidesListFragment fragment = new LocationsSearchGuidesListFragment();
        Bundle args = new Bundle();
        args.putString(KEY_LOCATION, queryLocation);
        args.putString(KEY_ACTIVITIES, queryActivities);
        args.putInt(KEY_SEARCH_TYPE, searchType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, location and activities stay null and the search type stays 0, which
        // selects the trips adapter unless the availability constant is also 0.
        if (getArguments() != null) {
            mSearchParamLocation = getArguments().getString(KEY_LOCATION);
            mSearchParamActivities = getArguments().getString(KEY_ACTIVITIES);
            mSearchParamType = getArguments().getInt(KEY_SEARCH_TYPE);
        }
        // The radius is fixed here and never changed by updateSearchParams.
        mSearchParamRadius = String.valueOf(DEFAULT_RADIUS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guides_search_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Building the UI here creates the adapter before onActivityCreated starts the request
        // whose response fills it.
        prepareUi(view);
    }

    /**
     * Needs prepareUi to have run first, because it uses the three header views without null
     * checks; true gives the gray "active" styling, false gives the "pull to filter" styling.
     */
    public void setFilterActive(boolean flag) {
        if (flag) {
            mPullFilterBackground.setBackgroundColor(getResources().getColor(R.color.guide_details_gray));
            mPullFilterText.setTextColor(getResources().getColor(R.color.white));
            mPullFilterIcon.setTextColor(getResources().getColor(R.color.white));
            mPullFilterText.setText(R.string.filter_active);
        } else {
            mPullFilterBackground.setBackgroundColor(getResources().getColor(R.color.gallery));
            mPullFilterText.setTextColor(getResources().getColor(R.color.silverChalice));
            mPullFilterIcon.setTextColor(getResources().getColor(R.color.silverChalice));
            mPullFilterText.setText(R.string.pull_to_filter);
        }
    }

    @Override
    protected void prepareUi(@NonNull View layoutView) {
        final PullToFilterLayout mPullToFilterLayout = (PullToFilterLayout) layoutView.findViewById(R.id.pull_to_filter);
        // The refresh mode value is passed straight to PullToFilterLayout.
        mPullToFilterLayout.setRefreshMode(2);
        mPullToFilterLayout.setOnRefreshListener(new PullToFilterLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refreshing state is ended at once, since the pull only posts an event and
                // does not itself load anything.
                mPullToFilterLayout.onRefreshingComplete();
                EventBus.getDefault().post(new FilterPullEvent());
            }
        });
        mPullFilterBackground = (RelativeLayout) layoutView.findViewById(R.id.content_pull_filter_bg);
        mPullFilterIcon = (TypefaceTextView) layoutView.findViewById(R.id.content_pull_filter_icon);
        mPullFilterText = (TypefaceTextView) layoutView.findViewById(R.id.content_pull_filter_text);

        // Search type 1 lists guides by location, anything else lists trips
        if (mSearchParamType == LocationsSearchActivity.KEY_SEARCH_TYPE_AVAILABILITY) {
            mAdapter = new GuideLocationsAdapter(getActivity(), true);
        } else {
            mAdapter = new PopularTripsListAdapter(getActivity());
        }
        // The fragment handles item clicks itself through onItemClick.
        mListView = (ListView) layoutView.findViewById(R.id.adapter_view);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first search starts only once the activity exists, because requestSearch passes
        // getActivity() to the dialog, the preferences and Ballista.
        prepareData();
    }

    @Override
    protected void prepareData() {
        requestSearch();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Tells EventBus subscribers that the guides list is now the attached fragment.
        EventBus.getDefault().post(new FragmentChangedEvent(FragmentType.GUIDES_LIST));
    }

    private void requestSearch() {
        // Shows the dialog before sending, so that onResponse or onError can dismiss it.
        showProgressDialog();
        // The verified-only flag is read from preferences just before each request is sent.
        updateShowOnlyVerifiedGuides();
        if (mSearchParamType == LocationsSearchActivity.KEY_SEARCH_TYPE_AVAILABILITY) {
            // The availability search sends the verified-guides flag; the trips search below does
            // not.
            Ballista.getInstance(getActivity()).searchGuideAvailability(mSearchParamLocation, mSearchParamRadius,
                    mSearchParamDateFrom, mSearchParamDateTo, mSearchParamActivities, mSearchParamShowVerifiedGuides, this);
        } else {
            Ballista.getInstance(getActivity()).searchGuideTrips(mSearchParamLocation, mSearchParamRadius,
                    mSearchParamDateFrom, mSearchParamDateTo, mSearchParamActivities, this);
        }
    }

    private void updateShowOnlyVerifiedGuides() {
        // The value comes from CorePreferences and is stored in the field.
        mSearchParamShowVerifiedGuides = CorePreferences.getShowOnlyVerifiedGuides(getActivity());
    }

    @Override
    public void onResponse(List<GuideAvailability> data) {
        //Don't handle the response if the fragment is already detached.
        if (getActivity() == null || mAdapter == null) {
            return;
        }
        // A null list still reaches the dialog dismissal and the header update below.
        if (data != null) {
            //Remove the current user from the list of guides
            int size = data.size();
            long currentUserId = UserSession.getInstance().getId();
            // Runs backwards so that each removal shifts only elements already checked; for
            // example, removing index 3 of 5 leaves indices 0 to 2 unchanged for the next steps.
            for (int i = size - 1; i >= 0; i--) {
                if (data.get(i).getGuide().getId() == currentUserId) {
                    data.remove(i);
                }
            }
            //Sort by distance, nearest first
            Collections.sort(data, new Comparator<GuideAvailability>() {
                @Override
                public int compare(GuideAvailability guideAvailability, GuideAvailability guideAvailability2) {
                    // Float.compare gives ascending distance, so a guide at 1.5 comes before one
                    // at 4.0.
                    return Float.compare(guideAvailability.getDistance(), guideAvailability2.getDistance());
                }
            });
            // The availability adapter takes the list through setData and the trips adapter
            // through addData.
            if (mAdapter instanceof GuideLocationsAdapter) {
                ((GuideLocationsAdapter) mAdapter).setData(data);
            } else if (mAdapter instanceof PopularTripsListAdapter) {
                ((PopularTripsListAdapter) mAdapter).addData(data);
            }
        }
        dismissProgressDialog();
        // The header shows as active only if both dates are non-empty strings.
        setFilterActive(!TextUtils.isEmpty(mSearchParamDateTo) && !TextUtils.isEmpty(mSearchParamDateFrom));
    }


    @Override
    public void onError(Object error) {
        //Don't show the toast if the fragment is already detached.
        if (getActivity() == null) {
            return;
        }
        dismissProgressDialog();
        VolleyErrorHelper.handleErrorWithToast(error, getActivity());
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The clicked row is read from the adapter by its position.
        GuideAvailability guideAvailability;
        if (mAdapter instanceof GuideLocationsAdapter) {
            guideAvailability = ((GuideLocationsAdapter) mAdapter).getItem(position);
        } else if (mAdapter instanceof PopularTripsListAdapter) {
            guideAvailability = ((PopularTripsListAdapter) mAdapter).getItem(position);
        } else {
            // Any other adapter type ignores the click.
            return;
        }
        // Opens the guide's profile with both the guide id and the id of the clicked entry.
        int guideId = guideAvailability.getGuide().getId();
        int tourId = guideAvailability.getId();
        ProfileActivity.showGuideProfile(getActivity(), guideId, tourId, UserType.GUIDE);
    }

    /**
     * Replaces the current parameters and searches again right away; it must run after prepareUi,
     * because setFilterActive uses the header views.
     */
    public void updateSearchParams(@NonNull final String mSearchParamLocation, @NonNull final String mSearchParamActivities, @Nullable final String mSearchParamDateTo, @Nullable final String mSearchParamDateFrom, final boolean mSearchParamShowVerifiedGuides) {
        this.mSearchParamLocation = mSearchParamLocation;
        this.mSearchParamActivities = mSearchParamActivities;
        this.mSearchParamDateFrom = mSearchParamDateFrom;
        this.mSearchParamDateTo = mSearchParamDateTo;
        this.mSearchParamShowVerifiedGuides = mSearchParamShowVerifiedGuides;
        // Here the header turns active only if both dates are non-null; onResponse then recomputes
        // it using an emptiness check.
        setFilterActive(mSearchParamDateTo != null && mSearchParamDateFrom != null);
        requestSearch();
    }

    @Override
    protected void showProgressDialog() {
        // A second request while one is pending reuses the same dialog, so the first callback to
        // arrive dismisses it.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.setCancelable(false);
            // An IllegalStateException from show is swallowed, so the request still goes out.
            try {
                mProgressDialog.show();
            } catch (IllegalStateException ignore) {}
        }
    }

    @Override
    protected void dismissProgressDialog() {
        if (mProgressDialog != null) {
            try {
                mProgressDialog.dismiss();
            } catch (IllegalStateException ignore) {
            } finally {
                // Clearing the field in finally lets the next showProgressDialog create a new
                // dialog, even if dismiss threw.
                mProgressDialog = null;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posts a FragmentChangedEvent each time the fragment resumes.
        EventBus.getDefault().post(new FragmentChangedEvent(FragmentType.ACTIVITIES_LIST));
    }
}

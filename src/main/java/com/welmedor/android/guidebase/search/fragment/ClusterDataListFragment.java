/*
 * Shows the guides or trips inside one map cluster as a list, sorted by distance. The static
 * factory packs the cluster bounds, cluster data, search filters and title into the arguments
 * bundle, and onCreate copies them into fields. The view is built first: prepareUi picks one of
 * two adapters by the cluster's search type. Then onActivityCreated calls prepareData, which sends
 * the cluster search request and hands the sorted results to that adapter. Tapping a row opens
 * that entry's guide profile, and the back control closes the hosting activity.
 */
package com.welmedor.android.guidebase.search.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.availability.adapter.PopularTripsListAdapter;
import com.welmedor.android.guidebase.base.fragment.BaseFragment;
import com.welmedor.android.guidebase.common.utils.StringUtils;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.model.entities.UserType;
import com.welmedor.android.guidebase.model.entities.rest.search.GuideAvailability;
import com.welmedor.android.guidebase.model.entities.rest.search.SearchClusterData;
import com.welmedor.android.guidebase.profile.activity.ProfileActivity;
import com.welmedor.android.guidebase.search.activity.LocationsSearchActivity;
import com.welmedor.android.guidebase.search.adapter.GuideLocationsAdapter;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Fragment displaying the guides or trips contained in a map cluster
 */
public class ClusterDataListFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        View.OnClickListener {
    /**
     * Bundle keys shared by getInstance, which writes them, and onCreate, which reads them back,
     * so each pair must stay identical.
     */
    private final static String KEY_BOUNDS = "bounds";
    private final static String KEY_DATA = "data";
    private final static String KEY_SEARCH_PARAM_ACTIVITIES = "searchParamActivities";
    private final static String KEY_SEARCH_PARAM_DATE_FROM = "searchParamDateFrom";
    private final static String KEY_SEARCH_PARAM_DATE_TO = "searchParamDateTo";
    private final static String KEY_TITLE = "titleText";

    /**
     * Filled in onCreate from the arguments and read later by prepareUi and prepareData; all stay
     * null when the fragment has no arguments.
     */
    private LatLngBounds mBounds;
    private SearchClusterData mData;
    private String mSearchParamActivities;
    private String mSearchParamDateFrom;
    private String mSearchParamDateTo;

    private ListView mListView;
    /**
     * Declared as BaseAdapter because it holds either a GuideLocationsAdapter or a
     * PopularTripsListAdapter, so later code checks the concrete type with instanceof before using
     * it.
     */
    private BaseAdapter mAdapter;
    private TextView mTitleTextView;
    /**
     * Defaults to an empty string only when there are no arguments; if arguments exist without a
     * title, getString returns null instead.
     */
    private String title;

    /**
     * Creates new cluster data list instance
     */
    public static ClusterDataListFragment getInstance(LatLngBounds bounds,
                                                      SearchClusterData searchClusterData,
                                                      String searchParamActivities,
                                                      String searchParamDateFrom,
                                                      String searchParamDateTo,
                                                      String title) {
        // Bounds travel as a Parcelable and the cluster data as a Serializable; keeping them in
        // the arguments lets onCreate read them again when the fragment is recreated.
        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_BOUNDS, bounds);
        arguments.putSerializable(KEY_DATA, searchClusterData);
        arguments.putString(KEY_SEARCH_PARAM_ACTIVITIES, searchParamActivities);
        arguments.putString(KEY_SEARCH_PARAM_DATE_FROM, searchParamDateFrom);
        arguments.putString(KEY_SEARCH_PARAM_DATE_TO, searchParamDateTo);
        arguments.putString(KEY_TITLE, title);

        ClusterDataListFragment fragment = new ClusterDataListFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();

        // Each value is read only if arguments exist, so a fragment created without getInstance
        // ends up with null fields here.
        mBounds = arguments != null ? arguments.<LatLngBounds>getParcelable(KEY_BOUNDS) : null;
        mData = arguments != null ? (SearchClusterData) arguments.getSerializable(KEY_DATA) : null;
        mSearchParamActivities = arguments != null ? arguments.getString(KEY_SEARCH_PARAM_ACTIVITIES) : null;
        mSearchParamDateFrom = arguments != null ? arguments.getString(KEY_SEARCH_PARAM_DATE_FROM) : null;
        mSearchParamDateTo = arguments != null ? arguments.getString(KEY_SEARCH_PARAM_DATE_TO) : null;
        title =  arguments != null ? arguments.getString(KEY_TITLE) : "";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // In the fragment lifecycle this runs after onViewCreated, so mAdapter is already set when
        // the request's response needs it.
        prepareData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cluster_data_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Builds the toolbar, list and adapter before onActivityCreated starts loading data.
        prepareUi(view);
    }

    /**
     * Override BaseFragment method
     * @param layoutView root View for fragment's layout
     */
    @Override
    protected void prepareUi(@NonNull View layoutView) {
        // toolbar
        layoutView.findViewById(R.id.back).setOnClickListener(this);
        mTitleTextView = (TextView) layoutView.findViewById(R.id.content_title);
        mTitleTextView.setText(title);

        mListView = (ListView) layoutView.findViewById(R.id.list);
        mListView.setOnItemClickListener(this);

        // An availability search gets GuideLocationsAdapter, built with false as its second
        // argument; every other search type falls through to PopularTripsListAdapter.
        if (mData.getSearchType() == LocationsSearchActivity.KEY_SEARCH_TYPE_AVAILABILITY) {
            mAdapter = new GuideLocationsAdapter(getActivity(), false);
        } else {
            mAdapter = new PopularTripsListAdapter(getActivity());
        }

        mListView.setAdapter(mAdapter);
    }

    /**
     * Override BaseFragment method
     */
    @Override
    protected void prepareData() {
        // northeast and southwest corners of the cluster bounds
        String point1 = String.format("%s,%s",
                StringUtils.numberToString(mBounds.northeast.latitude),
                StringUtils.numberToString(mBounds.northeast.longitude));

        // Each corner is formatted as its two coordinate strings joined by a comma, latitude
        // first, in the form "lat,lng".
        String point2 = String.format("%s,%s",
                StringUtils.numberToString(mBounds.southwest.latitude),
                StringUtils.numberToString(mBounds.southwest.longitude));

        // Sends the cluster's location, the literal "500", both corners, its zoom and cluster id,
        // the date and activity filters, and the search type as a decimal string. The results come
        // back through the listener below.
        Ballista.getInstance(getActivity())
                .searchClusterData(mData.getLocation(),
                        "500",
                        point1,
                        point2,
                        StringUtils.numberToString(mData.getZoom()),
                        mData.getClusterId(),
                        mSearchParamDateFrom,
                        mSearchParamDateTo,
                        mSearchParamActivities,
                        String.valueOf(mData.getSearchType()),
                        new ResponseListener<List<GuideAvailability>>() {

                            @Override
                            public void onResponse(List<GuideAvailability> data) {
                                // The response can arrive after the fragment has left its
                                // activity; in that case getActivity is null and the list is left
                                // untouched.
                                if (getActivity() != null) {
                                    if (data != null) {
                                        // sort data from the nearest to farthest
                                        Collections.sort(data, new Comparator<GuideAvailability>() {
                                            @Override
                                            public int compare(GuideAvailability guideAvailability,
                                                               GuideAvailability guideAvailability2) {
                                                // Float.compare gives ascending order, so an entry
                                                // at distance 1.2 comes before one at 3.5. The list
                                                // is sorted in place before it reaches the adapter.
                                                return Float.compare(guideAvailability.getDistance(),
                                                        guideAvailability2.getDistance());
                                            }
                                        });

                                        // Picks the call by adapter type: setData on
                                        // GuideLocationsAdapter and addData on
                                        // PopularTripsListAdapter.
                                        if (mAdapter instanceof GuideLocationsAdapter) {
                                            ((GuideLocationsAdapter)mAdapter).setData(data);
                                        } else if (mAdapter instanceof PopularTripsListAdapter) {
                                            ((PopularTripsListAdapter)mAdapter).addData(data);
                                        }

                                    }
                                }
                            }

                            // Errors are ignored, so the list keeps whatever it already showed,
                            // which is nothing on a first load.
                            @Override
                            public void onError(Object error) {

                            }
                        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the tapped entry through the concrete adapter's getItem. If the adapter is neither
        // type, the entry stays null and the tap does nothing.
        GuideAvailability guideAvailability = null;
        if (mAdapter instanceof GuideLocationsAdapter) {
            guideAvailability = ((GuideLocationsAdapter)mAdapter).getItem(position);
        } else if (mAdapter instanceof PopularTripsListAdapter) {
            guideAvailability = ((PopularTripsListAdapter)mAdapter).getItem(position);
        }
        if (guideAvailability != null) {

            // The profile is opened by the guide's id and always as the GUIDE user type, whichever
            // adapter supplied the row.
            int mUserId = guideAvailability.getGuide().getId();
            ProfileActivity.showGuideProfile(getActivity(), mUserId, UserType.GUIDE);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the toolbar back control is handled here; other clicked views fall through the
        // switch.
        switch (view.getId()) {
            case R.id.back:
                getActivity().finish();
                // Called right after finish so the activity leaves with a slide-right exit
                // animation instead of the default transition.
                getActivity().overridePendingTransition(R.anim.stay, R.anim.translate_right_out);
                break;
        }
    }
}

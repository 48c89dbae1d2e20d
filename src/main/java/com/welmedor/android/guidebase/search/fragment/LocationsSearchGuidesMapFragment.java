/*
 * Shows search results as markers on a Google map next to a non-swipeable pager of result cards,
 * and keeps the two in step. Once the map has loaded, and again after each user pan or zoom,
 * fetchNewDataIfNeeded reports the visible centre to the host and, when throttling allows, starts
 * FetchLocationsService with the visible bounds, zoom and search filters. Results arrive on the
 * main thread as a MarkersFetchedEvent while the fragment is registered on EventBus between
 * onStart and onStop; they feed the pager adapter and are diffed against the markers already on
 * the map. Selecting a page highlights the matching marker with a radius circle, and tapping a
 * marker moves the pager, with mCurrentFocusedMarker and mCircle tracking that single highlight.
 */
package com.welmedor.android.guidebase.search.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidmapsextensions.Circle;
import com.androidmapsextensions.CircleOptions;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.OnMapReadyCallback;
import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.fragment.BaseFragment;
import com.welmedor.android.guidebase.common.animations.CobeAnimationUtils;
import com.welmedor.android.guidebase.common.utils.ServicesUtils;
import com.welmedor.android.guidebase.common.utils.StringUtils;
import com.welmedor.android.guidebase.common.views.ClusterIconGenerator;
import com.welmedor.android.guidebase.common.views.NonSwipeableViewPager;
import com.welmedor.android.guidebase.common.views.TouchableMapWrapper;
import com.welmedor.android.guidebase.model.entities.rest.LocationSearchModel;
import com.welmedor.android.guidebase.model.entities.rest.search.MapsData;
import com.welmedor.android.guidebase.model.entities.rest.search.SearchClusterData;
import com.welmedor.android.guidebase.search.activity.ClusterDataListActivity;
import com.welmedor.android.guidebase.search.activity.LocationsSearchActivity;
import com.welmedor.android.guidebase.search.adapter.SearchGuidesMapPagerAdapter;
import com.welmedor.android.guidebase.search.events.FragmentChangedEvent;
import com.welmedor.android.guidebase.search.events.FragmentType;
import com.welmedor.android.guidebase.search.events.MarkersFetchedEvent;
import com.welmedor.android.guidebase.search.listeners.OnMapPositionChangedListener;
import com.welmedor.android.guidebase.search.service.FetchLocationsService;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import de.greenrobot.event.EventBus;

import java.util.List;

public class LocationsSearchGuidesMapFragment extends BaseFragment
        implements TouchableMapWrapper.UpdateMapAfterUserInterection, OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {

    private static final int MAX_ZOOM = 8;
    /**
     * Throttle window in milliseconds: a fetch with an unchanged zoom is only sent once more than
     * this has passed since the last results arrived.
     */
    private static final long DELAY = 1250L;
    /**
     * Gates fetches triggered by user interaction and cluster taps. It stays false until
     * prepareData has built the adapter, is cleared whenever a service request starts, and is set
     * again only when a MarkersFetchedEvent is handled.
     */
    private boolean canFetchNewData = false;
    public static final String BUNDLE_KEY_ACTIVITIES = "bundle_key_activities";
    private String mSearchParamActivities;
    public static final String BUNDLE_KEY_LOCATION = "BUNDLE_KEY_LOCATION";
    private int mSearchParamType;
    private String mSearchParamDateFrom;
    private String mSearchParamDateTo;
    private boolean mSearchParamShowVerifiedGuides;
    private NonSwipeableViewPager mViewPager;
    private SearchGuidesMapPagerAdapter mAdapter;
    private GoogleMap mGoogleMap;
    /**
     * Marker currently shown with the selected icon or the highlighted cluster icon;
     * resetLastFocusedMarker restores its normal look.
     */
    private Marker mCurrentFocusedMarker;
    /**
     * The single radius circle around the focused marker; addCircle draws nothing new while this
     * is non-null, so it must be removed and nulled before another circle can appear.
     */
    private Circle mCircle;
    /**
     * SystemClock.uptimeMillis() reading taken when the last results were applied; 0 until then,
     * which lets the first throttled fetch through.
     */
    private long mLastUpdatedTime;
    /**
     * Zoom level sent with the last service request, compared with the live zoom to detect zoom
     * changes.
     */
    private float mCurrentZoom;
    private OnMapPositionChangedListener mOnMapPositionChangedListener;
    private LocationSearchModel mLocationSearchModel;
    /**
     * Makes the first-load setup in onMapLoaded run once, even if the map reports loaded again.
     */
    private boolean hasMyLocation = false;
    private boolean canAnimate = true;

    public static LocationsSearchGuidesMapFragment newInstance(Bundle args) {
        // Always gives the fragment a non-null arguments bundle, so onCreate reads real values
        // rather than its fallbacks.
        Bundle mArgs = (args == null) ? new Bundle() : args;
        LocationsSearchGuidesMapFragment fragment = new LocationsSearchGuidesMapFragment();
        fragment.setArguments(mArgs);
        return fragment;
    }

    /**
     * Reads the search filters from the arguments; with no arguments it falls back to the
     * availability search type, no location, no activity or date filters, and verified guides off.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle mBundle = getArguments();
        mSearchParamType = mBundle != null ? mBundle.getInt("key_search_type", LocationsSearchActivity.KEY_SEARCH_TYPE_AVAILABILITY) : LocationsSearchActivity.KEY_SEARCH_TYPE_AVAILABILITY;
        mLocationSearchModel = mBundle != null ? (LocationSearchModel) mBundle.getSerializable(BUNDLE_KEY_LOCATION) : null;
        mSearchParamActivities = mBundle != null ? mBundle.getString(BUNDLE_KEY_ACTIVITIES) : null;
        mSearchParamDateFrom = mBundle != null ? mBundle.getString("bundle_key_date_from") : null;
        mSearchParamDateTo = mBundle != null ? mBundle.getString("bundle_key_date_to") : null;
        mSearchParamShowVerifiedGuides = mBundle != null && mBundle.getBoolean("bundle_key_show_verified_guides");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guides_map_search, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prepareUi(view);
    }

    /**
     * prepareData runs here, after onViewCreated, because it needs the pager that prepareUi has
     * already looked up.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prepareData();
    }

    /**
     * Finds the pager and wires page selection to marker highlighting, then registers this
     * fragment for map-interaction and map-ready callbacks on the embedded map fragment. When
     * ServicesUtils reports services as not connected, nothing is registered and mGoogleMap stays
     * null.
     */
    @Override
    protected void prepareUi(@NonNull View view) {
        mViewPager = (NonSwipeableViewPager) view.findViewById(R.id.viewpager);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                animateToFocusedMarker(position);
            }
        });
        final TouchableSupportMapFragment mMapFragment;
        if (ServicesUtils.areServicesConnected(getActivity())) {
            mMapFragment = ((TouchableSupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapview));
        } else {
            mMapFragment = null;
        }
        if (mMapFragment != null) {
            mMapFragment.addUpdateMapAfterUserInterection(this);
            mMapFragment.getExtendedMapAsync(this);
        }
    }

    /**
     * Enables the my-location layer and hooks the load and marker-click callbacks; it does nothing
     * if the map has not been delivered.
     */
    private void initGoogleMap() {
        if (mGoogleMap != null) {
            mGoogleMap.setMyLocationEnabled(true);

            mGoogleMap.setOnMapLoadedCallback(this);
            mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                // Moving the pager to the tapped item can fire onPageSelected, which resets the
                // previous highlight before this handler marks the tapped marker as focused.
                // Returning true consumes the tap, so the map does not run its default
                // marker-click behaviour. Cluster taps at zoom 8 or more only move the pager;
                // below that they may trigger a refetch.
                @Override
                public boolean onMarkerClick(Marker marker) {
                    MapsData mapsData = (MapsData) marker.getData();
                    int index = mAdapter.getItemIndex(mapsData);
                    mViewPager.setCurrentItem(index, false);
                    String mType = mapsData.getType();
                    if (!TextUtils.isEmpty(mType) && !mType.equalsIgnoreCase("cluster")) {
                        mCurrentFocusedMarker = marker;
                    }
                    float zoom = mGoogleMap.getCameraPosition().zoom;
                    if (!TextUtils.isEmpty(mType) && mType.equals("cluster")) {
                        if (!(zoom >= 8f)) {
                            animateToMarkerOnClick(mapsData, marker, zoom);
                        }
                    } else {
                        animateToMarkerOnClick(mapsData, marker, zoom);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * For a cluster this requests fresh data for the current viewport when fetching is allowed.
     * For any other type it gives the focused marker the selected icon and draws its radius
     * circle. A null focused marker raises a NullPointerException, which is swallowed.
     */
    private void animateToMarkerOnClick(MapsData mapsData, Marker marker, float zoom) {
        if (mapsData != null && !TextUtils.isEmpty(mapsData.getType())) {
            if (mapsData.getType().equalsIgnoreCase("cluster")) {
                if (canFetchNewData) {
                    fetchNewDataIfNeeded(null);
                }
            } else {
                //set focused icon
                try {
                    mCurrentFocusedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icn_map_guide_selected));
                    addCircle(mCurrentFocusedMarker);
                } catch (NullPointerException ignore) {
                }
            }
        }
    }

    private float capZoom(float oldZoom) {
        oldZoom = oldZoom + 1.5f;
        return oldZoom >= MAX_ZOOM ? MAX_ZOOM : oldZoom;
    }

    /**
     * Clears the previous highlight, then searches the map's markers for the one whose data equals
     * the adapter item at this position. If no marker matches, only canAnimate is set. A matching
     * cluster gets a regenerated icon showing its count, built with the generator flag true where
     * the reset path uses false. Any other type gets the selected drawable and a radius circle.
     */
    private void animateToFocusedMarker(int position) {
        MapsData mapsData = mAdapter.getItem(position);
        resetLastFocusedMarker();
        mCurrentFocusedMarker = null;
        ClusterIconGenerator mIconGenerator;
        for (Marker m : mGoogleMap.getMarkers()) {
            if (mapsData.equals(m.getData())) {
                mCurrentFocusedMarker = m;
                break;
            }
        }
        if (mCurrentFocusedMarker == null) {
            canAnimate = true;
        } else {
            if(mapsData != null) {
            String mType = mapsData.getType();
            if (!TextUtils.isEmpty(mType) && mType.equalsIgnoreCase("cluster")) {
                mIconGenerator = new ClusterIconGenerator(getActivity(), true);
                mCurrentFocusedMarker.setIcon(BitmapDescriptorFactory
                        .fromBitmap(mIconGenerator.makeIcon(String.valueOf(mapsData.getCount()))));
            } else {
                if (mCurrentFocusedMarker != null) {
                    //set focused icon
                    try {
                        mCurrentFocusedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icn_map_guide_selected));
                        addCircle(mCurrentFocusedMarker);
                    } catch (NullPointerException ignore) {
                    }
                }
            }
        }
        }
    }

    /**
     * Cancels any pending posting of itself on the pager before starting the wobble animation, so
     * repeated postings do not stack. onStop also removes it.
     */
    final Runnable WobbleAnimation = new Runnable() {
        @Override
        public void run() {
            if(mViewPager != null) {
                mViewPager.removeCallbacks(WobbleAnimation);
                CobeAnimationUtils.Wobble(mViewPager).start();
            }
        }
    };

    /**
     * Registering on EventBus here is what lets onEvent and onEventMainThread receive posts. A
     * FragmentChangedEvent tells subscribers that the map view is active.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new FragmentChangedEvent(FragmentType.MAP));
    }

    @Override
    public void onStop() {
        // Unregisters before stopping so no event reaches the fragment while it is stopped, and
        // drops any pending wobble.
        EventBus.getDefault().unregister(this);
        mViewPager.removeCallbacks(WobbleAnimation);
        super.onStop();
    }

    /**
     * The host activity becomes the listener for map centre changes only if it implements
     * OnMapPositionChangedListener. Otherwise centre changes are simply not reported.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        EventBus.getDefault().post(new FragmentChangedEvent(FragmentType.MAP));
        if(activity instanceof OnMapPositionChangedListener && activity != null) {
            mOnMapPositionChangedListener = (OnMapPositionChangedListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mOnMapPositionChangedListener = null;
    }

    /**
     * The circle is centred on the marker, and the radius string from its data is treated as
     * kilometres and converted to metres: "5" gives 5 * 1000 = 5000 m. An empty radius leaves the
     * CircleOptions default radius. Stroke and fill come from resources.
     */
    private void addCircle(Marker m) {
        if (mCircle == null) {
            CircleOptions co = new CircleOptions();
            co.center(m.getPosition());
            String mRadiusString = ((MapsData) m.getData()).getRadius();
            if(!TextUtils.isEmpty(mRadiusString))
            {
                int mRadius = Integer.valueOf(mRadiusString);
                co.radius(mRadius*1000);
            }
            co.strokeColor(getResources().getColor(R.color.map_radius_stroke));
            co.fillColor(getResources().getColor(R.color.map_radius_fill));
            co.strokeWidth(getResources().getDimensionPixelSize(R.dimen.map_radius_stroke_width));
            mCircle = mGoogleMap.addCircle(co);
        }
    }

    /**
     * Removes the radius circle and gives the focused marker back its normal look: a cluster gets
     * an unselected count icon (generator flag false), and any other type the standard guide
     * drawable. mCurrentFocusedMarker itself is left set; callers replace or null it.
     */
    private void resetLastFocusedMarker() {
        if (mGoogleMap != null) {
            if (mCircle != null) {
                mCircle.remove();
                mCircle = null;
            }
            if(mCurrentFocusedMarker != null && mCurrentFocusedMarker.getData() != null) {
            String mType = ((MapsData) mCurrentFocusedMarker.getData()).getType();
            if (!TextUtils.isEmpty(mType) && mType.equals("cluster")) {
                if (TextUtils.equals(mType, "cluster")) {

                    if (mCurrentFocusedMarker != null) {
                        try {
                            ClusterIconGenerator mIconGenerator = new ClusterIconGenerator(getActivity(), false);
                            mCurrentFocusedMarker.setIcon(BitmapDescriptorFactory
                                    .fromBitmap(mIconGenerator.makeIcon(((MapsData) mCurrentFocusedMarker.getData()).getCount())));
                        } catch (NullPointerException ignore) {
                        }
                    }
                }
            } else {

                if (mCurrentFocusedMarker != null) {
                    //set normal standard marker
                    try {
                        mCurrentFocusedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icn_map_guide));
                    } catch (NullPointerException ignore) {
                    }
                }
            }
        }
        }
    }

    /**
     * Creates the pager adapter for the current search type. Keeping two pages alive on each side
     * of the current one avoids rebuilding neighbouring cards. Interaction-driven fetches are
     * allowed only after this point.
     */
    @Override
    protected void prepareData() {
        mAdapter = new SearchGuidesMapPagerAdapter(getActivity());
        mAdapter.setSearchType(mSearchParamType);
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(mAdapter);
        canFetchNewData = true;
    }

    /**
     * Fired after the user moves the map; the time argument is not used. The fetch is skipped
     * while a previous request is still waiting for its MarkersFetchedEvent.
     */
    @Override
    public void onUpdateMapAfterUserInterection(long time) {

        if (canFetchNewData) {
            fetchNewDataIfNeeded(null);
        }
    }

    /**
     * Delivered by EventBus on the posting thread. The coordinates array is read as longitude at
     * index 0 and latitude at index 1, before opening the cluster list for this item's id.
     */
    public void onEvent(MapsData mapsData) {
        double lat = mapsData.getCoordinates()[1];
        double lon = mapsData.getCoordinates()[0];
        displayClusterData(mapsData.getId(), lat, lon);
    }

    /**
     * Delivered on the main thread because it touches map markers and the pager. The order
     * matters: the old highlight is cleared, then the adapter and markers are updated, then the
     * current page is highlighted again against the new markers. Finally fetching is re-enabled
     * and the throttle timestamp is stamped. Nothing happens, and fetching stays disabled, while
     * the map is null.
     */
    public void onEventMainThread(MarkersFetchedEvent e) {
        if (mGoogleMap != null && e != null) {
            resetLastFocusedMarker();
            mAdapter.addData(e.getLocations());
            updateMarkers(e.getMarkers());
            int position = mViewPager.getCurrentItem();
            if (mAdapter.getCount() > 0) {
                animateToFocusedMarker(position);
            }
            canFetchNewData = true;
            mLastUpdatedTime = SystemClock.uptimeMillis();
        }
    }

    /**
     * Stores the new location and filters; a null location is ignored entirely. With the map ready
     * it jumps to the location at zoom 12 and fetches at once, even while canFetchNewData is
     * false. Otherwise onMapLoaded picks up the stored location later.
     */
    public void updateLocation(LocationSearchModel location, String activities, String dateFrom, String dateTo, boolean showVerifiedGuides) {
        if(location != null) {
            mLocationSearchModel = location;
            mSearchParamActivities = activities;
            mSearchParamDateFrom = dateFrom;
            mSearchParamDateTo = dateTo;
            mSearchParamShowVerifiedGuides = showVerifiedGuides;

            if (mGoogleMap != null) {
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLocationSearchModel
                        .getLat(), mLocationSearchModel.getLng()), 12));
                fetchNewDataIfNeeded(null);
            }
        }
    }

    /**
     * Diffs the map against the fetched marker options by data equality. For example, with A, B
     * and C on the map and B, C and D fetched, A is removed, B and C stay, and D is added. A map
     * with no markers simply gets every option added. Null or empty input changes nothing.
     */
    private void updateMarkers(List<MarkerOptions> markers) {
        if (markers != null && !markers.isEmpty()) {
            int c = mGoogleMap.getMarkers().size();
            if (c == 0) {
                for (MarkerOptions m : markers) {
                    mGoogleMap.addMarker(m);
                }
            } else {
                // drop markers that are not in the fetched set
                for (int i = c - 1; i >= 0; i--) {
                    boolean shouldBeRemoved = true;
                    Marker marker = mGoogleMap.getMarkers().get(i);
                    for (MarkerOptions m : markers) {
                        if (marker.getData().equals(m.getData())) {
                            shouldBeRemoved = false;
                            break;
                        }
                    }
                    if (shouldBeRemoved) {
                        mGoogleMap.getMarkers().remove(i);
                        marker.remove();
                    }
                }

                // add fetched markers that are not on the map yet
                int k = mGoogleMap.getMarkers().size();
                if (k == 0) {
                    for (MarkerOptions m : markers) {
                        mGoogleMap.addMarker(m);
                    }
                } else {
                    for (MarkerOptions m : markers) {
                        boolean shouldBeAdded = true;
                        for (int i = k - 1; i >= 0; i--) {
                            Marker marker = mGoogleMap.getMarkers().get(i);
                            if (marker.getData().equals(m.getData())) {
                                shouldBeAdded = false;
                                break;
                            }
                        }
                        if (shouldBeAdded) {
                            mGoogleMap.addMarker(m);
                        }
                    }
                }
            }
            // Empties the caller's list, which here is the event's own list.
            markers.clear();
        }
    }

    /**
     * Opens ClusterDataListActivity for one cluster, passing the visible bounds, the zoom
     * truncated to an int (11.7 becomes 11), the formatted search location and the activity and
     * date filters. The host must be a LocationsSearchActivity, or the cast fails.
     */
    private void displayClusterData(String clusterId, double lat, double lon) {
        LatLngBounds bounds = mGoogleMap.getProjection().getVisibleRegion().latLngBounds;
        float zoom = mGoogleMap.getCameraPosition().zoom;
        String mLocation = ((LocationsSearchActivity) getActivity()).getSearchParamFormattedLocation();
        SearchClusterData mData = new SearchClusterData();
        mData.setClusterId(clusterId);
        mData.setLocation(mLocation);
        mData.setSearchType(mSearchParamType);
        mData.setZoom((int) zoom);
        Intent intent = new Intent(getActivity(), ClusterDataListActivity.class);
        intent.putExtra("bounds", bounds);
        intent.putExtra("data", mData);
        intent.putExtra("searchParamActivities", mSearchParamActivities);
        intent.putExtra("searchParamDateTo", mSearchParamDateTo);
        intent.putExtra("searchParamDateFrom", mSearchParamDateFrom);
        intent.putExtra("KEY_SEARCH_TYPE", mSearchParamType);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.translate_left_in, R.anim.stay);
    }

    /**
     * The host listener hears about the visible centre on every call, even when throttling then
     * suppresses the request. Requires a ready map and a LocationsSearchActivity host.
     */
    private void fetchNewDataIfNeeded(String clusterId) {
        LatLngBounds bounds = mGoogleMap.getProjection().getVisibleRegion().latLngBounds;

        if(mOnMapPositionChangedListener != null) {
            String mLocation = StringUtils.getFormattedLocation(bounds.getCenter().latitude, bounds.getCenter().longitude);
            mOnMapPositionChangedListener.onMapPositionChanged(mLocation, bounds.getCenter().latitude, bounds.getCenter().longitude);
        }

        long now = SystemClock.uptimeMillis();
        boolean canUpdate = (now - mLastUpdatedTime > DELAY);
        float zoom = mGoogleMap.getCameraPosition().zoom;
        String mLocation = ((LocationsSearchActivity) getActivity()).getSearchParamFormattedLocation();


        // Because && binds tighter than ||, a request goes out when the zoom differs from the last
        // requested zoom, or when more than DELAY has passed since the last results. For example,
        // with results at 10000 ms, a same-zoom call at 10800 ms is skipped but one at 11300 ms is
        // sent.
        if (mCurrentZoom != zoom && (now - mLastUpdatedTime > -250L) || canUpdate) {
            mCurrentZoom = zoom;
            Intent intent = new Intent(getActivity(), FetchLocationsService.class);
            intent.putExtra("key_map_bounds", bounds);
            intent.putExtra("key_map_zoom", mCurrentZoom);
            intent.putExtra("key_map_location", mLocation);
            intent.putExtra("key_search_type", mSearchParamType);
            intent.putExtra("key_activities", mSearchParamActivities);
            intent.putExtra("key_date_from", mSearchParamDateFrom);
            intent.putExtra("key_date_to", mSearchParamDateTo);
            // Verified-guides filtering is sent as true only for availability searches; other
            // search types always send false.
            intent.putExtra("key_show_verified_guides", mSearchParamType == LocationsSearchActivity.KEY_SEARCH_TYPE_AVAILABILITY && mSearchParamShowVerifiedGuides);
            if (!TextUtils.isEmpty(clusterId)) {
                intent.putExtra("key_cluster_id", clusterId);
            }
            getActivity().startService(intent);
            // Blocks further interaction-driven fetches until onEventMainThread handles the
            // results.
            canFetchNewData = false;
        }
    }

    /**
     * The map arrives asynchronously after prepareUi requested it; only then can the listeners be
     * attached.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        initGoogleMap();
    }

    /**
     * First load only: it detaches any my-location listener, centres on the search location at
     * zoom 12, and then fetches. Recording the zoom first makes the zoom-change test false, so
     * this first request relies on canUpdate, which holds because mLastUpdatedTime is still 0.
     */
    @Override
    public void onMapLoaded() {
        if (!hasMyLocation) {
            hasMyLocation = true;
            mGoogleMap.setOnMyLocationChangeListener(null);
            if (mLocationSearchModel != null) {
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLocationSearchModel
                        .getLat(), mLocationSearchModel.getLng()), 12));
            }
            mCurrentZoom = mGoogleMap.getCameraPosition().zoom;
            fetchNewDataIfNeeded(null);
        }
    }
}

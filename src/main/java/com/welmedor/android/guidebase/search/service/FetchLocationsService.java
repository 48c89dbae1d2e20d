/*
 * Background worker that turns a map viewport and search filters into map markers and publishes
 * them on the default EventBus. onHandleIntent reads the bounds, zoom and filter extras from the
 * Intent and calls loadMarkers only when no cluster id is given. loadMarkers makes a blocking
 * Ballista search, converts each result with generateMapMarker and posts one MarkersFetchedEvent.
 * The blocking call is fine here because IntentService runs onHandleIntent on its own worker
 * thread, one Intent at a time. mIconGenerator is created in onCreate and is shared by every
 * marker built afterwards.
 */
package com.welmedor.android.guidebase.search.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.androidmapsextensions.MarkerOptions;
import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.common.utils.StringUtils;
import com.welmedor.android.guidebase.common.views.ClusterIconGenerator;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.model.entities.rest.search.MapsData;
import com.welmedor.android.guidebase.search.activity.LocationsSearchActivity;
import com.welmedor.android.guidebase.search.events.MarkersFetchedEvent;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Fetches map markers for the given map bounds and posts them as a {@link MarkersFetchedEvent}.
 */
public class FetchLocationsService extends IntentService {
    private static final String TAG = "FetchLocationsService";
    private static final String MAP_LOCATIONS_URL = "http://dev.mapdata.example/search/map?location=45.815399,15.966568&radius=%d&point1=%s,%s&point2=%s,%s&zoom=%s";

    public static final String CLUSTER_LOCATIONS_URL = "http://dev.mapdata.example/search/cluster?location=45.815399,15.966568&radius=%d&point1=%s,%s&point2=%s,%s&zoom=%s&cluster=%s";
    public static final String KEY_MAP_BOUNDS = "key_map_bounds";
    public static final String KEY_MAP_ZOOM = "key_map_zoom";
    public static final String KEY_CLUSTER_ID = "key_cluster_id";
    public static final String KEY_MAP_LOCATION = "key_map_location";

    public static final String KEY_SEARCH_TYPE = "key_search_type";
    public static final String KEY_ACTIVITIES = "key_activities";
    public static final String KEY_DATE_FROM = "key_date_from";
    public static final String KEY_DATE_TO = "key_date_to";
    public static final String KEY_SHOW_VERIFIED_GUIDES = "key_show_verified_guides";

    private ClusterIconGenerator mIconGenerator;

    public FetchLocationsService() {
        super("FetchLocationsService");
    }

    /**
     * Creates an IntentService.  Invoked by your subclass's constructor.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public FetchLocationsService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The generator needs a Context, so it is built here; onCreate runs before any
        // onHandleIntent call.
        mIconGenerator = new ClusterIconGenerator(this, false);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Callers must supply KEY_MAP_BOUNDS, because loadMarkers reads the corner coordinates
        // from these bounds.
        LatLngBounds mapBounds = intent.getParcelableExtra(KEY_MAP_BOUNDS);
        // 10.05f is only the fallback when the Intent carries no zoom extra.
        float mapZoom = intent.getFloatExtra(KEY_MAP_ZOOM, 10.05f);
        String clusterId = intent.getStringExtra(KEY_CLUSTER_ID);
        String mapLocations = intent.getStringExtra(KEY_MAP_LOCATION);

        // With no search type extra, the availability search type is sent.
        int eventTypeId = intent.getIntExtra(KEY_SEARCH_TYPE, LocationsSearchActivity.KEY_SEARCH_TYPE_AVAILABILITY);
        String activities = intent.getStringExtra(KEY_ACTIVITIES);
        String dateFrom = intent.getStringExtra(KEY_DATE_FROM);
        String dateTo = intent.getStringExtra(KEY_DATE_TO);
        boolean showVerifiedGuides = intent.getBooleanExtra(KEY_SHOW_VERIFIED_GUIDES, false);

        // A non-empty cluster id skips loading, so no event is posted for that Intent.
        if (TextUtils.isEmpty(clusterId)) {
            loadMarkers(mapLocations, mapBounds, mapZoom, eventTypeId, activities, dateFrom, dateTo, showVerifiedGuides);
        }
    }

    private MarkerOptions generateMapMarker(MapsData data) {
        // coordinates are stored as [longitude, latitude]
        MarkerOptions markerOptions = new MarkerOptions()
                .position(new LatLng(data.getCoordinates()[1],data.getCoordinates()[0]));
        // The raw MapsData is attached to the marker so it travels with it.
        markerOptions.data(data);
        String type = data.getType();
        // The type is matched case-insensitively, so "Cluster" and "CLUSTER" also take this
        // branch. A cluster icon is drawn with its count as text; for example, a count of 12 gives
        // an icon labelled "12".
        if(!TextUtils.isEmpty(type) && type.equalsIgnoreCase("cluster")) {
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mIconGenerator.makeIcon(String.valueOf(data.getCount()))));
        } else {
            // Every non-cluster result, including one with an empty or null type, gets the same
            // fixed guide drawable.
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icn_map_guide));
        }

        return markerOptions;
    }

    private void loadMarkers(String mapLocation, LatLngBounds bounds, float zoom, int eventTypeId,
                             String activities, String dateFrom, String dateTo, boolean showVerifiedGuides) {
        // point1 is the northeast corner and point2 the southwest corner, each written as
        // "latitude,longitude".
        final String point1 = String.format("%s,%s", StringUtils.numberToString(bounds.northeast.latitude),
                StringUtils.numberToString(bounds.northeast.longitude));
        final String point2 = String.format("%s,%s", StringUtils.numberToString(bounds.southwest.latitude),
                StringUtils.numberToString(bounds.southwest.longitude));
        // This call blocks until the results arrive. The radius is fixed at "500", and the search
        // type is sent as its decimal string.
        ArrayList<MapsData> mData = Ballista.getInstance(this)
                .searchMapSync(mapLocation, "500", point1, point2, StringUtils.numberToString(zoom),
                        dateFrom, dateTo, activities , String.valueOf(eventTypeId), showVerifiedGuides);

        // Markers are added in the same order as mData, so index i in each list refers to the same
        // result.
        ArrayList<MarkerOptions> markerPositions = new ArrayList<>();
        log("Fetched.");
        for(MapsData data : mData) {
            log(data.toString());
            markerPositions.add(generateMapMarker(data));
        }
        // The event carries both lists, so subscribers can pair each marker with its source data
        // by index.
        EventBus.getDefault().post(new MarkersFetchedEvent(markerPositions, mData));
    }

    static void log(String msg) {
    }
}

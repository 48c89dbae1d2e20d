/*
 * Pairs a list of marker options with a list of MapsData entries. Both are stored by reference
 * without copying and exposed as plain Lists. Nothing here checks that their sizes or order
 * correspond.
 */
package com.welmedor.android.guidebase.search.events;

import com.androidmapsextensions.MarkerOptions;
import com.welmedor.android.guidebase.model.entities.rest.search.MapsData;

import java.util.ArrayList;
import java.util.List;

/**
 * Posted by FetchLocationsService with the markers and map data of the visible region.
 */
public class MarkersFetchedEvent {

    private final ArrayList<MarkerOptions> mMarkers;
    private final ArrayList<MapsData> mLocations;

    public MarkersFetchedEvent(ArrayList<MarkerOptions> markers, ArrayList<MapsData> locations) {
        mMarkers = markers;
        mLocations = locations;
    }

    public List<MarkerOptions> getMarkers() {
        return mMarkers;
    }

    public List<MapsData> getLocations() {
        return mLocations;
    }
}

/*
 * Wraps a list of location search models, kept by reference without copying. The one-element list
 * posted by LocationsWhereActivity is immutable, so subscribers cannot modify it.
 */
package com.welmedor.android.guidebase.search.events;

import com.welmedor.android.guidebase.model.entities.rest.LocationSearchModel;

import java.util.List;

/**
 * Suggested (current) locations for the "where" screen.
 */
public class LocationsChangedEvent {

    private final List<LocationSearchModel> mLocationSearchList;

    public LocationsChangedEvent(List<LocationSearchModel> locationSearchList) {
        mLocationSearchList = locationSearchList;
    }

    public List<LocationSearchModel> getLocationSearchList() {
        return mLocationSearchList;
    }
}

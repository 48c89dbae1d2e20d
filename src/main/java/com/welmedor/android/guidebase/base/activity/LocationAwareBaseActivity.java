/*
 * Optionally collects the device location for search: when the launch intent sets
 * KEY_ENABLE_LOCATION_REQUEST, onCreate feeds each enabled provider's last known fix into
 * onLocationChanged and asks every provider for one fresh update. Each fix replaces
 * mSearchParamLocation, which getSearchParamLocation hands out, and onDestroy cancels pending
 * updates.
 */
package com.welmedor.android.guidebase.base.activity;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.common.utils.Logger;
import com.welmedor.android.guidebase.model.entities.rest.LocationSearchModel;

public class LocationAwareBaseActivity extends BaseActivity implements LocationListener {

    public static final String KEY_ENABLE_LOCATION_REQUEST = "key_enable_location_request";

    /**
     * Stays null unless location was requested, which lets onDestroy skip removeUpdates.
     */
    private LocationManager mLocationManager;
    private LocationSearchModel mSearchParamLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra(KEY_ENABLE_LOCATION_REQUEST, false)) {
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            try {
                // A SecurityException, such as one for missing location permission, ends the loop,
                // so providers after the failing one are skipped.
                for (String provider : mLocationManager.getProviders(true)) {
                    Location last = mLocationManager.getLastKnownLocation(provider);
                    if (last != null) {
                        onLocationChanged(last);
                    }
                    // A null looper delivers the update on the calling thread's looper, here the
                    // main thread.
                    mLocationManager.requestSingleUpdate(provider, this, null);
                }
            } catch (SecurityException e) {
                Logger.doLogException(e);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (mLocationManager != null) {
            try {
                mLocationManager.removeUpdates(this);
            } catch (SecurityException e) {
                Logger.doLogException(e);
            }
        }
        super.onDestroy();
    }

    @Nullable
    public LocationSearchModel getSearchParamLocation() {
        return mSearchParamLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The newest fix wins, whichever provider it came from; the label is the localized
        // current-location string.
        mSearchParamLocation = new LocationSearchModel(getString(R.string.base_current_location),
                location.getLatitude(), location.getLongitude());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}

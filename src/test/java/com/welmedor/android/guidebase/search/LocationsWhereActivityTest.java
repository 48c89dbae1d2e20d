/*
 * Checks two ways of choosing a place, both ending by starting LocationsSearchActivity with the
 * choice as the location extra. The first test seeds one recent search and sees it listed. Typing
 * a prefix swaps the same list for autocomplete matches; picking one must store it as the newest
 * recent search. The second test fakes a GPS fix and uses the current-location header.
 */
package com.welmedor.android.guidebase.search;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.TestSupport;
import com.welmedor.android.guidebase.common.utils.RecentSearchHelper;
import com.welmedor.android.guidebase.model.entities.rest.LocationSearchModel;
import com.welmedor.android.guidebase.search.activity.LocationsSearchActivity;
import com.welmedor.android.guidebase.search.activity.LocationsWhereActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationsWhereActivityTest {

    @Test
    public void recentSearchesAutocompleteAndPick() {
        TestSupport.backend();
        Context context = RuntimeEnvironment.getApplication();
        // Seeded before launch, so the second list already shows it at setup without waiting.
        RecentSearchHelper.getInstance().addSearchResult(context, new LocationSearchModel("Paris, France", 48.8566, 2.3522));

        LocationsWhereActivity activity = Robolectric.buildActivity(LocationsWhereActivity.class,
                LocationsWhereActivity.getLaunchIntent(context, true, true)).setup().get();
        final ListView recent = (ListView) activity.findViewById(R.id.adapter_view_second);
        assertEquals("Paris, France", ((LocationSearchModel) recent.getItemAtPosition(0)).getName());

        ((EditText) activity.findViewById(R.id.header_where)).setText("Cape T");
        // The same list view now shows autocomplete matches, exactly one, Cape Town.
        TestSupport.waitFor("the autocomplete matches", () -> recent.getAdapter().getCount() == 1
                && "Cape Town, South Africa".equals(((LocationSearchModel) recent.getItemAtPosition(0)).getName()));

        // Picking the match uses that place's name and coordinates.
        recent.performItemClick(null, 0, 0);
        Intent next = TestSupport.nextStarted(activity);
        assertEquals(LocationsSearchActivity.class.getName(), next.getComponent().getClassName());
        LocationSearchModel picked = (LocationSearchModel) next.getSerializableExtra("key_search_param_location");
        assertEquals("Cape Town, South Africa -33.9249 18.4241", picked.getName() + " " + picked.getLat() + " " + picked.getLng());
        // The pick is stored first among recent searches with its coordinates. Paris is kept
        // behind it, making two entries.
        LocationSearchModel kept = RecentSearchHelper.getInstance().getRecentSearchResults(context).get(0);
        assertEquals("Cape Town, South Africa -33.9249 18.4241", kept.getName() + " " + kept.getLat() + " " + kept.getLng());
        assertEquals(2, RecentSearchHelper.getInstance().getRecentSearchResults(context).size());
    }

    @Test
    public void currentLocationHeaderStartsTheSearchThere() {
        TestSupport.backend();
        Context context = RuntimeEnvironment.getApplication();
        // Permission is granted and the provider enabled before launch, so the header can read the
        // last known location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(47.2692);
        here.setLongitude(11.4041);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The last known GPS fix is the Innsbruck point the search tests use as their centre.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        LocationsWhereActivity activity = Robolectric.buildActivity(LocationsWhereActivity.class,
                LocationsWhereActivity.getLaunchIntent(context, true, true)).setup().get();
        activity.findViewById(R.id.header_search_current).performClick();
        Intent next = TestSupport.nextStarted(activity);
        assertEquals(LocationsSearchActivity.class.getName(), next.getComponent().getClassName());
        LocationSearchModel picked = (LocationSearchModel) next.getSerializableExtra("key_search_param_location");
        // The name is the localized current-location label and the coordinates are those of the
        // fix.
        assertEquals(activity.getString(R.string.base_current_location) + " 47.2692 11.4041", picked.getName() + " " + picked.getLat() + " " + picked.getLng());
    }
}

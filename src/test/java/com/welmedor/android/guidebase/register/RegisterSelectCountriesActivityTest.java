/*
 * Tests the place search picker. pick is a public static helper that other tests can reuse with
 * any launch Intent. pick starts the backend, builds the picker, types the text, and waits for
 * matches to fill the list. It then taps the first row containing the place name and returns the
 * result Intent after asserting RESULT_OK.
 */
package com.welmedor.android.guidebase.register;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.TestSupport;
import com.welmedor.android.guidebase.model.entities.rest.GoogleLocationSearchResult;
import com.welmedor.android.guidebase.register.activity.RegisterSelectCountriesActivity;
import com.welmedor.android.guidebase.register.fragment.RegisterThirdStepFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterSelectCountriesActivityTest {

    /** Runs the picker from the caller's Intent: types the place, waits for the matches, taps the one named; returns the result. */
    public static Intent pick(Intent launch, String typed, String place) {
        // Called before the screen is built, so its search goes to this backend; the returned
        // server is not needed here.
        TestSupport.backend();
        Activity picker = Robolectric.buildActivity(RegisterSelectCountriesActivity.class, launch).setup().get();
        ((EditText) picker.findViewById(R.id.content_search)).setText(typed);
        ListView list = (ListView) picker.findViewById(R.id.adapter_view);
        // Matches arrive after the text change, so the tap waits until the list has at least one
        // row.
        TestSupport.waitFor("the matching places", () -> list.getAdapter().getCount() > 0);
        // Matching is by substring on the row text, so "Cape Town" picks the first row showing it,
        // whatever comes after.
        shadowOf(list).clickFirstItemContainingText(place);
        // A tap on a place must finish the picker with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent();
    }

    @Test
    public void typedPlaceIsSearchedAndPickedOneReturned() {
        // Launched the way callers do, so the test covers the Intent those callers build.
        Intent launch = RegisterSelectCountriesActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), "Hometown", false);
        Intent result = pick(launch, "Cape T", "Cape Town");
        // The picked place comes back as a serialized GoogleLocationSearchResult under
        // KEY_COUNTRY_RESULT, and its full address is checked.
        GoogleLocationSearchResult place = (GoogleLocationSearchResult) result.getSerializableExtra(RegisterThirdStepFragment.KEY_COUNTRY_RESULT);
        assertEquals("Cape Town, South Africa", place.getFormattedAddress());
    }
}

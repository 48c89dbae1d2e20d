/*
 * Checks the activity picker's two endings after rows are toggled and OK is pressed. Depending on
 * its launch intent, it either starts the location search with the chosen activities or finishes
 * with them as a result for its caller. Both runs wait for the twelve activities to load. ids()
 * then turns the selection extra into a comparable string.
 */
package com.welmedor.android.guidebase.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.TestSupport;
import com.welmedor.android.guidebase.model.entities.rest.LocationSearchModel;
import com.welmedor.android.guidebase.model.entities.rest.SportActivity;
import com.welmedor.android.guidebase.search.activity.LocationsSearchActivity;
import com.welmedor.android.guidebase.search.activity.LocationsWhatActivity;
import com.welmedor.android.guidebase.search.events.ActivitiesSelectedEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationsWhatActivityTest {

    @Test
    public void toggledActivitiesOpenTheSearchOrGoBackToTheCaller() {
        TestSupport.backend();
        Context context = RuntimeEnvironment.getApplication();
        // With these launch flags and no preselection, OK starts LocationsSearchActivity.
        LocationsWhatActivity activity = Robolectric.buildActivity(LocationsWhatActivity.class,
                LocationsWhatActivity.getLaunchIntent(context, true, null, false, true)).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.adapter_view);
        TestSupport.waitFor("the activities", () -> list.getAdapter() != null && list.getAdapter().getCount() == 12);
        list.performItemClick(null, 0, 0);
        // Rows are counted from 0 and ids here from 1: positions 0 and 2 give ids 1 and 3.
        list.performItemClick(null, 2, 0);
        activity.findViewById(R.id.ok).performClick();
        Intent next = TestSupport.nextStarted(activity);
        assertEquals(LocationsSearchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("[1, 3]", ids(next));
        // The test supplies no location, yet the started search carries Chamonix, France.
        assertEquals("Chamonix, France", ((LocationSearchModel) next.getSerializableExtra("key_search_param_location")).getName());

        ArrayList<SportActivity> selected = new ArrayList<>();
        selected.add(new SportActivity(2, "Skiing"));
        // Launched with Skiing, id 2, preselected and flags under which OK returns a result
        // instead of starting an activity.
        activity = Robolectric.buildActivity(LocationsWhatActivity.class,
                LocationsWhatActivity.getLaunchIntent(context, false, selected, false, false)).setup().get();
        final ListView second = (ListView) activity.findViewById(R.id.adapter_view);
        TestSupport.waitFor("the activities", () -> second.getAdapter() != null && second.getAdapter().getCount() == 12);
        second.performItemClick(null, 6, 0);
        activity.findViewById(R.id.ok).performClick();
        // No activity is checked as started here; the result code and result intent carry the
        // outcome.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The preselection is kept and position 6 adds id 7, in that order.
        assertEquals("[2, 7]", ids(shadowOf(activity).getResultIntent()));
    }

    /**
     * Flattens the ActivitiesSelectedEvent extra into its activity ids, in list order, e.g. "[1,
     * 3]".
     */
    private static String ids(Intent intent) {
        List<Integer> ids = new ArrayList<>();
        for (SportActivity a : ((ActivitiesSelectedEvent) intent.getSerializableExtra("key_selected_activities")).getWhatActivities()) {
            ids.add(a.getId());
        }
        return ids.toString();
    }
}

package com.welmedor.android.guidebase;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ListView;
import com.welmedor.android.guidebase.model.entities.rest.LocationSearchModel;
import com.welmedor.android.guidebase.model.entities.rest.SportActivity;
import com.welmedor.android.guidebase.search.activity.*;
import com.welmedor.android.guidebase.search.adapter.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class SearchSmokeTmp {
    public static class A extends AppCompatActivity {}
    @Test
    public void run() throws Exception {
        AppCompatActivity a = Robolectric.buildActivity(A.class).setup().get();
        a.setTheme(R.style.AppTheme);
        int[] ids = {R.layout.activity_main_navigation, R.layout.view_navigation_tab, R.layout.view_navigation_chat_tab, R.layout.view_navigation_calendar_tab,
            R.layout.activity_search_locations, R.layout.fragment_guides_search_list, R.layout.fragment_cluster_data_list,
            R.layout.fragment_guide_locations_container, R.layout.include_guide_listing_header, R.layout.fragment_select_activities,
            R.layout.fragment_guide_locations_search, R.layout.guide_listing_details_body, R.layout.guide_listing_trip_details_body,
            R.layout.fragment_abstract_listing_details, R.layout.list_item_guide_location, R.layout.list_item_guide_location_main,
            R.layout.list_item_location_search, R.layout.list_item_what_activity, R.layout.view_search_map_card};
        FrameLayout parent = new FrameLayout(a);
        for (int id : ids) { System.out.println("inflating " + a.getResources().getResourceEntryName(id)); LayoutInflater.from(a).inflate(id, parent, false); }

        WhatActivitiesAdapter wa = new WhatActivitiesAdapter(a);
        wa.setData(Arrays.asList(new SportActivity(1, "Hiking"), new SportActivity(2, "Ski")), false);
        ArrayList<SportActivity> sel = new ArrayList<>(); sel.add(new SportActivity(2, "Ski"));
        wa.setSelectedActivities(sel); wa.toggle(0); wa.getView(0, null, parent); System.out.println("sel list untouched " + sel.size());

        Intent what = LocationsWhatActivity.getLaunchIntent(a, true, null, false, true);
        Robolectric.buildActivity(LocationsWhatActivity.class, what).setup();
        System.out.println("what ok");
        Intent where = LocationsWhereActivity.getLaunchIntent(a, true, true);
        Robolectric.buildActivity(LocationsWhereActivity.class, where).setup();
        System.out.println("where ok");
        Intent search = new Intent(a, LocationsSearchActivity.class);
        search.putExtra("key_search_param_location", new LocationSearchModel("Chamonix", 45.93, 6.93));
        LocationsSearchActivity s = Robolectric.buildActivity(LocationsSearchActivity.class, search).setup().get();
        ShadowLooper.idleMainLooper();
        s.findViewById(R.id.extended_search_bar_right_button).performClick();
        ShadowLooper.idleMainLooper();
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        System.out.println("search+map ok");
        Intent det = new Intent(a, GuideListingDetailsActivity.class);
        det.putExtra("Key_Listing_Type", 202); det.putExtra("Key_Listing_ID", 5); det.putExtra("Key_Listing_User_Id", 3);
        Robolectric.buildActivity(GuideListingDetailsActivity.class, det).setup();
        det.putExtra("Key_Listing_Type", 101);
        Robolectric.buildActivity(GuideListingDetailsActivity.class, det).setup();
        System.out.println("details ok");
    }
}

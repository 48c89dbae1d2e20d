/*
 * Keeps up to five recent location searches, newest first, as a Gson JSON list in private shared
 * preferences. addSearchResult reads the stored list, drops any entry with the same name, puts the
 * new item in front, trims the tail and writes the list back asynchronously with apply.
 */
package com.welmedor.android.guidebase.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welmedor.android.guidebase.model.entities.rest.LocationSearchModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RecentSearchHelper {

    private static final String PREFS_NAME = "recent_search";
    private static final String KEY_RESULTS = "key_recent_search_results";
    private static final int MAX_RESULTS = 5;
    private static RecentSearchHelper sInstance;
    private final Gson mGson = new Gson();

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized RecentSearchHelper getInstance() {
        if (sInstance == null) {
            sInstance = new RecentSearchHelper();
        }
        return sInstance;
    }

    public List<LocationSearchModel> getRecentSearchResults(Context context) {
        String json = getPrefs(context).getString(KEY_RESULTS, null);
        List<LocationSearchModel> results = json == null ? null
                : mGson.<List<LocationSearchModel>>fromJson(json, new TypeToken<List<LocationSearchModel>>() {}.getType());
        // A missing value, or stored JSON that parses to null, gives an empty mutable list, which
        // addSearchResult needs so it can insert.
        return results == null ? new ArrayList<LocationSearchModel>() : results;
    }

    public void addSearchResult(Context context, LocationSearchModel item) {
        List<LocationSearchModel> results = getRecentSearchResults(context);
        for (Iterator<LocationSearchModel> it = results.iterator(); it.hasNext(); ) {
            LocationSearchModel existing = it.next();
            // An entry with a null name is never treated as a duplicate.
            if (existing.getName() != null && existing.getName().equals(item.getName())) {
                it.remove();
            }
        }
        results.add(0, item);
        // With five stored entries and a new name the list reaches six, and the oldest entry is
        // removed.
        while (results.size() > MAX_RESULTS) {
            results.remove(results.size() - 1);
        }
        getPrefs(context).edit().putString(KEY_RESULTS, mGson.toJson(results)).apply();
    }

    private SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}

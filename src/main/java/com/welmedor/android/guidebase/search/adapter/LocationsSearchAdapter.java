/*
 * Lists place search models on the where screen. The row layout and text view id go to
 * TextListAdapter, and getText supplies each model's name.
 */
package com.welmedor.android.guidebase.search.adapter;

import android.content.Context;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.common.adapter.TextListAdapter;
import com.welmedor.android.guidebase.model.entities.rest.LocationSearchModel;

/**
 * Place names on the "where" screen (suggested, recent or autocomplete results).
 */
public class LocationsSearchAdapter extends TextListAdapter<LocationSearchModel> {

    public LocationsSearchAdapter(Context context) {
        super(context, R.layout.list_item_location_search, R.id.list_item_location_name);
    }

    @Override
    protected String getText(LocationSearchModel item) {
        return item.getName();
    }
}

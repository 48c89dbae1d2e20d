/*
 * Lists place search results by passing a row layout and title view id to TextListAdapter and
 * supplying each result's formatted address through getText.
 */
package com.welmedor.android.guidebase.register.adapter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.common.adapter.TextListAdapter;
import com.welmedor.android.guidebase.model.entities.rest.GoogleLocationSearchResult;

/**
 * Adapter for the place search results list.
 */
public class RegisterCountriesAdapter extends TextListAdapter<GoogleLocationSearchResult> {

    public RegisterCountriesAdapter(@NonNull Context context) {
        super(context, R.layout.list_item_register_country, R.id.content_title);
    }

    @Override
    protected String getText(GoogleLocationSearchResult item) {
        return item.getFormattedAddress();
    }
}

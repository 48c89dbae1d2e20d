package com.welmedor.android.guidebase.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.model.entities.rest.LocationSearchModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Place names on the "where" screen (suggested, recent or autocomplete results).
 */
public class LocationsSearchAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final List<LocationSearchModel> mDataSource = new ArrayList<>();

    public LocationsSearchAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setData(List<LocationSearchModel> data) {
        mDataSource.clear();
        if (data != null) {
            mDataSource.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataSource.size();
    }

    @Override
    public LocationSearchModel getItem(int position) {
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_location_search, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.list_item_location_name)).setText(getItem(position).getName());
        return convertView;
    }
}

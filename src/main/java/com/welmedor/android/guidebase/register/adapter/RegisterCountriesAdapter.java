package com.welmedor.android.guidebase.register.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.model.entities.rest.GoogleLocationSearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the place search results list.
 */
public class RegisterCountriesAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<GoogleLocationSearchResult> mDataSource = new ArrayList<>();

    public RegisterCountriesAdapter(@NonNull Context context) {
        mContext = context;
    }

    public void setData(@NonNull List<GoogleLocationSearchResult> data) {
        mDataSource.clear();
        mDataSource.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataSource.size();
    }

    @Override
    public GoogleLocationSearchResult getItem(int position) {
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_register_country, parent, false);
        }
        TextView titleText = (TextView) convertView.findViewById(R.id.content_title);
        titleText.setText(getItem(position).getFormattedAddress());
        return convertView;
    }
}

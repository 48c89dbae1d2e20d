package com.welmedor.android.guidebase.settings.verification.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.model.entities.rest.NationalityData;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the nationalities, showing their names.
 */
public class NationalityAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final List<NationalityData> mDataSource = new ArrayList<>();

    public NationalityAdapter(@NonNull Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setData(@NonNull List<NationalityData> data) {
        mDataSource.clear();
        mDataSource.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataSource.size();
    }

    @Override
    public NationalityData getItem(int position) {
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_verification_select, parent, false);
        }
        TextView titleText = (TextView) convertView.findViewById(R.id.content_title);
        titleText.setText(getItem(position).getName());
        return convertView;
    }
}

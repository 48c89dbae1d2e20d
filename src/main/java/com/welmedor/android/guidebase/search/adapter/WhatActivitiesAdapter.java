/*
 * Lists sport activities with a check mark. Checked state is kept as a set of activity ids
 * separate from the data list, so it is matched by id rather than position. toggle flips one
 * item's membership, redraws the list and notifies the single listener. setSelectedActivities
 * replaces the whole checked set. getView shows the mark only for ids in that set.
 */
package com.welmedor.android.guidebase.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.model.entities.rest.SportActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Sport activities with a check mark; a tap toggles the mark and tells the listener.
 */
public class WhatActivitiesAdapter extends BaseAdapter {

    public interface OnToggleChangeListener {
        void onToggleChanged(SportActivity sportActivity);
    }

    private final LayoutInflater mInflater;
    private final List<SportActivity> mDataSource = new ArrayList<>();
    /**
     * Ids, not positions: reloading or appending data keeps the checks, and an id can stay checked
     * even when no item with it is currently listed.
     */
    private final Set<Integer> mCheckedIds = new HashSet<>();
    private OnToggleChangeListener mListener;

    public WhatActivitiesAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Holds one listener; a second call replaces the first, and passing null stops notifications.
     */
    public void addOnToggleChangeListenre(OnToggleChangeListener listener) {
        mListener = listener;
    }

    /**
     * With append true, the new items follow the existing ones and duplicates are not filtered;
     * with append false, the list is replaced. A null list only clears (or, when appending,
     * changes nothing).
     */
    public void setData(List<SportActivity> data, boolean append) {
        if (!append) {
            mDataSource.clear();
        }
        if (data != null) {
            mDataSource.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces every check with the ids of the given activities; the list must not be null, or the
     * loop throws.
     */
    public void setSelectedActivities(ArrayList<SportActivity> selectedActivities) {
        mCheckedIds.clear();
        for (SportActivity activity : selectedActivities) {
            mCheckedIds.add(activity.getId());
        }
        notifyDataSetChanged();
    }

    public void toggle(int position) {
        SportActivity item = getItem(position);
        // Set.remove returns false when the id was absent, and only then is it added. For example,
        // a checked id 7 becomes unchecked, and an unchecked one becomes checked.
        if (!mCheckedIds.remove(item.getId())) {
            mCheckedIds.add(item.getId());
        }
        notifyDataSetChanged();
        // The listener receives only the item, not whether it is now checked.
        if (mListener != null) {
            mListener.onToggleChanged(item);
        }
    }

    @Override
    public int getCount() {
        return mDataSource.size();
    }

    @Override
    public SportActivity getItem(int position) {
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mDataSource.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycles rows without a holder, so both child views are looked up on every bind.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_what_activity, parent, false);
        }
        SportActivity item = getItem(position);
        ((TextView) convertView.findViewById(R.id.list_item_activity_name)).setText(item.getName());
        // INVISIBLE keeps the mark's space, so names stay aligned whether or not a row is checked.
        convertView.findViewById(R.id.list_item_activity_check)
                .setVisibility(mCheckedIds.contains(item.getId()) ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}

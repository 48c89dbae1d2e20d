/*
 * Adapts a private copy of a list into rows that each show one string. setData replaces the copy
 * and notifies the list view. getView reuses the recycled row or inflates the layout, then sets
 * the text view to getText of the item at that position.
 */
package com.welmedor.android.guidebase.common.adapter;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list shown one text a row: the subclass names the row layout, the text view in it and the text of an item.
 */
public abstract class TextListAdapter<T> extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final int mLayoutId;
    private final int mTextViewId;
    /**
     * An owned copy, so later changes to the list passed to setData don't reach the adapter until
     * setData is called again; a null list just leaves it empty.
     */
    private final List<T> mDataSource = new ArrayList<>();

    protected TextListAdapter(Context context, @LayoutRes int layoutId, @IdRes int textViewId) {
        mInflater = LayoutInflater.from(context);
        mLayoutId = layoutId;
        mTextViewId = textViewId;
    }

    protected abstract String getText(T item);

    public void setData(List<T> data) {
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
    public T getItem(int position) {
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the id, so an item's id changes whenever setData reorders the
        // items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without attaching to the parent, because the list view adds the returned
            // row itself.
            convertView = mInflater.inflate(mLayoutId, parent, false);
        }
        ((TextView) convertView.findViewById(mTextViewId)).setText(getText(getItem(position)));
        return convertView;
    }
}

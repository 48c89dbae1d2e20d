/*
 * Shows a list of languages, each row with a checkbox and a title, and reports which ones the user
 * has ticked. The caller loads the rows with setData. Ticking a row's checkbox writes the new
 * state back into that row's LanguageWrapper, so the items themselves hold the selection. Rows
 * that are not checkable are drawn in grey and use a separate view type. getSelectedLanguages then
 * reads the selection back out of the items.
 */
package com.welmedor.android.guidebase.register.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.model.base.ListWrapper;
import com.welmedor.android.guidebase.model.entities.LanguageWrapper;

import java.util.ArrayList;
import java.util.List;

public class RegisterLanguagesAdapter extends BaseAdapter {

    private final Context            mContext;
    /**
     * Holds the wrappers shown by the list and owns their selection state; replaced only through
     * setData.
     */
    private final List<LanguageWrapper> mDataSource;

    /**
     * Adapter for the choose languages list view
     */
    public RegisterLanguagesAdapter(@NonNull Context context){
        mDataSource = new ArrayList<>();
        mContext = context;
    }

    /**
     * set prepared data source
     */
    public void setData(@NonNull List<LanguageWrapper> data) {
        mDataSource.clear();
        mDataSource.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Keeps only items that are both selected and checkable, so a non-checkable item that arrives
     * already selected is left out; with rows A (selected, checkable), B (selected, not checkable)
     * and C (not selected), the result wraps only A.
     */
    @NonNull
    public ListWrapper<LanguageWrapper> getSelectedLanguages(){
        List<LanguageWrapper> selectedLanguages = new ArrayList<>();
        for (final LanguageWrapper language : mDataSource) {
            if (language.isSelected()) {
                if (language.isCheckable()){
                    selectedLanguages.add(language);
                }
            }
        }
        return new ListWrapper<>(selectedLanguages);
    }

    @Override
    public int getCount() {
        return mDataSource.size();
    }

    @Override
    public LanguageWrapper getItem(int position) {
        return mDataSource.get(position);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_checkable_text, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mSelectedCheckBox = (CheckBox) convertView.findViewById(R.id.content_checkbox);
            viewHolder.mTitleText = (TextView) convertView.findViewById(R.id.content_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final LanguageWrapper language = getItem(position);
        if (language != null){
            viewHolder.mTitleText.setText(language.getName());
            if (language.isCheckable()){
                // The listener is replaced before setChecked below, so a recycled checkbox reports
                // changes to the language now bound to it, not to the row it showed before.
                viewHolder.mSelectedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        language.setSelected(isChecked);
                        notifyDataSetChanged();
                    }
                });
            } else {
                // Non-checkable rows get grey colours and no listener, so ticking their checkbox
                // never changes the item's selection.
                viewHolder.mSelectedCheckBox.setTextColor(mContext.getResources().getColor(R.color.silver));
                viewHolder.mTitleText.setTextColor(mContext.getResources().getColor(R.color.silverChalice));
                convertView.setBackgroundColor(mContext.getResources().getColor(R.color.gallery));
            }
            viewHolder.mSelectedCheckBox.setChecked(language.isSelected());
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        LanguageWrapper wrapper = getItem(position);
        // Checkable rows are type 0 and the rest type 1, so the list only recycles a grey
        // non-checkable row for another non-checkable row.
        return (wrapper.isCheckable()) ? 0 : 1;
    }

    private static class ViewHolder {
        private CheckBox mSelectedCheckBox;
        private TextView mTitleText;
    }
}

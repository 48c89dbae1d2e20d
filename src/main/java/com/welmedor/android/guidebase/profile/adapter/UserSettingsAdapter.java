/*
 * Lists settings titles for a profile screen. The constructor picks one of two string-array
 * resources, depending on whether the profile belongs to the current user. getView recycles rows
 * through a ViewHolder tag and shows each title with an arrow view. On the user's own profile
 * every row except the last shows the arrow; visitor rows never show it.
 */
package com.welmedor.android.guidebase.profile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.common.views.TypefaceTextView;

public class UserSettingsAdapter extends BaseAdapter{

    /***
     * Holder part
     * */
    private static class ViewHolder {
        public TypefaceTextView Title;
        public TypefaceTextView Arrow;
    }

    /***
     * Class part
     * */

    private final String[] mSettingsData;
    private final LayoutInflater mInflater;
    private final boolean isMyProfile;

    public UserSettingsAdapter(Context context, boolean isMyProfile){
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.isMyProfile = isMyProfile;

        // The array is chosen once here. Changing isMyProfile later would need a new adapter.
        if(this.isMyProfile){
            mSettingsData = context.getResources().getStringArray(R.array.settings);
        } else {
            mSettingsData = context.getResources().getStringArray(R.array.settings_visitor);
        }
    }

    @Override
    public int getCount() {
        // A null array yields zero rows rather than an exception.
        return mSettingsData != null ? mSettingsData.length : 0;
    }

    @Override
    public String getItem(int position) {
        return mSettingsData != null ? mSettingsData[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.list_item_user_settings, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.Title = (TypefaceTextView) convertView.findViewById(R.id.settings_list_title_textview);
            viewHolder.Arrow = (TypefaceTextView) convertView.findViewById(R.id.settings_list_arrow_icon);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String title = getItem(position);
        // Null or empty titles skip setText, so the view keeps whatever text it already held.
        if(!TextUtils.isEmpty(title)){
            viewHolder.Title.setText(title);
        }

        if(isMyProfile) {
            viewHolder.Title.setTextColor(parent.getResources().getColor(R.color.mineShaft));
            // The last entry has no arrow
            if (position == getCount() - 1) {
                // With five entries, only position 4 hides the arrow. The other positions set
                // VISIBLE explicitly because a recycled row may still have GONE.
                viewHolder.Arrow.setVisibility(View.GONE);
            } else {
                viewHolder.Arrow.setVisibility(View.VISIBLE);
            }
        } else {
            // Both branches apply the same text color; only the arrow handling differs.
            viewHolder.Arrow.setVisibility(View.GONE);
            viewHolder.Title.setTextColor(parent.getResources().getColor(R.color.mineShaft));
        }

        return convertView;
    }
}

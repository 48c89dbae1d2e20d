/*
 * Adapter for popular listings on the home tab. setData replaces the backing list and refreshes.
 * getView recycles rows through a ViewHolder stored in the row's tag and fills in the listing
 * title, guide name, guide rating, place, activities, date range and price, mostly through
 * ViewUtils. It then loads the listing's first image with Picasso. Unlike the search results
 * adapter, it has no distance, verified badge or alternating background.
 */
package com.welmedor.android.guidebase.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.common.utils.SportActivitiesUtils;
import com.welmedor.android.guidebase.common.views.GuidebaseRatingBar;
import com.welmedor.android.guidebase.common.views.ViewUtils;
import com.welmedor.android.guidebase.model.entities.rest.search.GuideAvailability;

import java.util.ArrayList;
import java.util.List;

/**
 * Popular listings on the home tab: a large image with the listing's title, guide, place, dates and price.
 */
public class GuideLocationsMainAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    /**
     * Owned list: setData copies into it, so the caller's list can change afterwards without
     * affecting what is shown.
     */
    private final List<GuideAvailability> mDataSource = new ArrayList<>();

    /**
     * Caches child views so each inflated row looks them up once.
     */
    private static class ViewHolder {
        ImageView Image;
        TextView Title;
        TextView Guide;
        GuidebaseRatingBar RatingBar;
        TextView Location;
        TextView Activities;
        TextView Date;
        TextView Price;
    }

    public GuideLocationsMainAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setData(List<GuideAvailability> data) {
        // A null argument empties the list rather than keeping the previous data.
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
    public GuideAvailability getItem(int position) {
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the listing's availability id, not its position.
        return mDataSource.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when there is no row to recycle; a recycled row reuses its holder, and
        // every field below is overwritten so no stale content remains.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_guide_location_main, parent, false);
            holder = new ViewHolder();
            holder.Image = (ImageView) convertView.findViewById(R.id.list_item_main_image);
            holder.Title = (TextView) convertView.findViewById(R.id.list_item_main_title);
            holder.Guide = (TextView) convertView.findViewById(R.id.list_item_main_guide);
            holder.RatingBar = (GuidebaseRatingBar) convertView.findViewById(R.id.list_item_main_rating);
            holder.Location = (TextView) convertView.findViewById(R.id.list_item_main_location);
            holder.Activities = (TextView) convertView.findViewById(R.id.list_item_main_activities);
            holder.Date = (TextView) convertView.findViewById(R.id.list_item_main_date);
            holder.Price = (TextView) convertView.findViewById(R.id.list_item_main_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GuideAvailability item = getItem(position);
        holder.Title.setText(item.getName());
        holder.Guide.setText(item.getGuide().getName());
        // A guide rating of 0 is shown as five stars; any other value is shown as is.
        holder.RatingBar.setRating(item.getGuide().getRating() == 0 ? 5f : item.getGuide().getRating());
        holder.Location.setText(ViewUtils.formatListingLocation(item.getLocation()));
        holder.Activities.setText(ViewUtils.formatActivities(convertView.getContext(), item.getActivities()));
        holder.Date.setText(ViewUtils.formatDateRange(item.getDate_from(), item.getDate_to()));
        holder.Price.setText(ViewUtils.formatCurrency(item.getPrice(), item.getCurrency()));

        // The placeholder is chosen from the listing's activities, so each listing shows an
        // activity-specific drawable until its first image loads. No resize is applied here, and a
        // new request replaces any pending one for the same recycled ImageView.
        Picasso.with(convertView.getContext())
                .load(item.getFirstImage())
                .placeholder(SportActivitiesUtils.getDrawableFromSportActivitiesList(item.getActivities()))
                .into(holder.Image);
        return convertView;
    }
}

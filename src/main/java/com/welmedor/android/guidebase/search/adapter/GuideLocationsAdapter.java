/*
 * Adapter for guide search results. setData replaces the backing list and refreshes. getView
 * recycles rows through a ViewHolder kept in each row's tag and binds the guide's name, verified
 * badge, rating, optional distance, activities, date range and price, mostly formatted by
 * ViewUtils. It then loads a circular thumbnail with Picasso and alternates row backgrounds. Item
 * ids are the availability ids, not positions.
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
import com.welmedor.android.guidebase.common.picasso.CircleTransform;
import com.welmedor.android.guidebase.common.views.GuidebaseRatingBar;
import com.welmedor.android.guidebase.common.views.ViewUtils;
import com.welmedor.android.guidebase.model.entities.rest.search.GuideAvailability;
import com.welmedor.android.guidebase.model.entities.rest.search.GuideShortInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Guides' availabilities found by a search: guide, rating, distance, activities, dates and day rate.
 */
public class GuideLocationsAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    /**
     * Fixed per adapter. When false, every row's distance view is hidden, though its text is still
     * written.
     */
    private final boolean mShowDistance;
    /**
     * Both row colours are resolved once in the constructor so getView does no resource lookups.
     */
    private final int mAlabasterColor;
    private final int mWhiteColor;
    /**
     * Owned list: setData copies into it, so later changes to the caller's list don't reach the
     * adapter until setData is called again.
     */
    private final List<GuideAvailability> mDataSource = new ArrayList<>();

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated, not on
     * every bind.
     */
    private static class ViewHolder {
        ImageView Image;
        TextView Name;
        TextView Verified;
        GuidebaseRatingBar RatingBar;
        TextView Distance;
        TextView Activities;
        TextView Date;
        TextView Price;
    }

    public GuideLocationsAdapter(Context context, boolean showDistance) {
        mInflater = LayoutInflater.from(context);
        mShowDistance = showDistance;
        mAlabasterColor = context.getResources().getColor(R.color.guides_list_light_gray);
        mWhiteColor = context.getResources().getColor(R.color.white);
    }

    public void setData(List<GuideAvailability> data) {
        // A null argument leaves the adapter empty, not unchanged.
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
        // Uses the availability's own id, so the same entry keeps its id if its position changes.
        return mDataSource.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a fresh row is needed. Otherwise the recycled row's holder is
        // taken from its tag, and every field below is overwritten.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_guide_location, parent, false);
            holder = new ViewHolder();
            holder.Image = (ImageView) convertView.findViewById(R.id.list_item_guide_image);
            holder.Name = (TextView) convertView.findViewById(R.id.list_item_guide_name);
            holder.Verified = (TextView) convertView.findViewById(R.id.list_item_guide_verified);
            holder.RatingBar = (GuidebaseRatingBar) convertView.findViewById(R.id.list_item_guide_rating);
            holder.Distance = (TextView) convertView.findViewById(R.id.list_item_guide_distance);
            holder.Activities = (TextView) convertView.findViewById(R.id.list_item_guide_activities);
            holder.Date = (TextView) convertView.findViewById(R.id.list_item_guide_date);
            holder.Price = (TextView) convertView.findViewById(R.id.list_item_guide_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GuideAvailability item = getItem(position);
        GuideShortInfo guide = item.getGuide();
        holder.Name.setText(guide.getName());
        // Both visibility branches are set explicitly because a recycled row may still show the
        // previous guide's state.
        holder.Verified.setVisibility(guide.isVerified() ? View.VISIBLE : View.GONE);
        // A rating of 0 is shown as five stars. For example, 0 becomes 5f and 3.5 stays 3.5.
        holder.RatingBar.setRating(guide.getRating() == 0 ? 5f : guide.getRating());
        holder.Distance.setVisibility(mShowDistance ? View.VISIBLE : View.GONE);
        // The distance is rounded to a whole number before formatting; for example, 12.6 becomes
        // 13.
        holder.Distance.setText(ViewUtils.formatRadius(Math.round(item.getDistance())));
        holder.Activities.setText(ViewUtils.formatActivities(convertView.getContext(), item.getActivities()));
        holder.Date.setText(ViewUtils.formatDateRange(item.getDate_from(), item.getDate_to()));
        holder.Price.setText(ViewUtils.formatCurrency(item.getPrice(), item.getCurrency()));

        // Shows the placeholder while loading, resizes to 100x100 pixels, then crops to a circle.
        // Picasso cancels an earlier request into the same ImageView, so a recycled row does not
        // end up with the previous guide's photo.
        Picasso.with(convertView.getContext())
                .load(guide.getImage())
                .placeholder(R.drawable.user_thumbnail_small)
                .resize(100, 100)
                .transform(new CircleTransform())
                .into(holder.Image);

        // Even positions are white and odd ones light gray (0 white, 1 gray, 2 white). The colour
        // is set on every bind because recycled rows keep their old background.
        convertView.setBackgroundColor(position % 2 == 0 ? mWhiteColor : mAlabasterColor);
        return convertView;
    }
}

/*
 * Fills a ListView of guide trips from GuideAvailability items, reusing rows through a ViewHolder
 * stored as the row's tag. Each bind shows the guide's name, rating, distance, activities, dates,
 * trip length and price, and loads the guide's photo as a circle. addData swaps in a new list and
 * refreshes the view. The isPopular flag, set beforehand, decides whether the location text and
 * icon are shown, and rows alternate between white and light gray backgrounds.
 */
package com.welmedor.android.guidebase.availability.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.common.picasso.CircleTransform;
import com.welmedor.android.guidebase.common.views.GuidebaseRatingBar;
import com.welmedor.android.guidebase.common.views.ViewUtils;
import com.welmedor.android.guidebase.model.entities.rest.search.GuideAvailability;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PopularTripsListAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater mInflater;
    /**
     * Resolved once in the constructor, so getView does not look up a color resource for each row.
     */
    private final int mAlabasterColor;
    private final int mWhiteColor;

    /**
     * Read on every getView call; changing it takes effect only on rows bound after the change.
     */
    private boolean isPopular;

    private final List<GuideAvailability> mDataSource;

    private static class ViewHolder{
        public ImageView Image;
        public TextView Title;
        public TextView Location;
        public TextView LocationIcon;
        public TextView Activities;
        public TextView Date;
        public TextView Price;
        public TextView TripDetails;
        public TextView TripIcon;
        public GuidebaseRatingBar RatingBar;
    }


    public PopularTripsListAdapter(Context context){
        this.context = context;
        mAlabasterColor = context.getResources().getColor(R.color.guides_list_light_gray);
        mWhiteColor = context.getResources().getColor(R.color.white);
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDataSource = new ArrayList<>();
    }

    /**
     * A null list is ignored and keeps the current rows, while an empty list clears them.
     */
    public void addData(List<GuideAvailability> listingData){
        if(listingData != null){
            mDataSource.clear();
            mDataSource.addAll(listingData);
            notifyDataSetChanged();
        }
    }

    public void setIsPopular(boolean isPopular){
        this.isPopular = isPopular;
    }

    @Override
    public int getCount() {
        return mDataSource.size();
    }

    @Override
    public GuideAvailability getItem(int i) {
        return mDataSource.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder ;

        // Views are looked up only when a row is first inflated; recycled rows get their holder
        // back from the tag.
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.list_item_popular_trip_search, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.Image = (ImageView) convertView.findViewById(R.id.content_first_guide_image);
            viewHolder.Title = (TextView) convertView.findViewById(R.id.list_item_trip_title);
            viewHolder.Location = (TextView) convertView.findViewById(R.id.list_item_trip_location);
            viewHolder.LocationIcon = (TextView) convertView.findViewById(R.id.list_item_trip_location_icon);
            viewHolder.Activities = (TextView) convertView.findViewById(R.id.list_item_trip_acitivity);
            viewHolder.Date = (TextView) convertView.findViewById(R.id.list_item_trip_date);
            viewHolder.Price = (TextView) convertView.findViewById(R.id.list_item_trip_price);
            viewHolder.TripDetails = (TextView) convertView.findViewById(R.id.list_item_trip_trip);
            viewHolder.TripIcon  = (TextView) convertView.findViewById(R.id.list_item_trip_trip_icon);
            viewHolder.RatingBar = (GuidebaseRatingBar) convertView.findViewById(R.id.list_item_trip_rating);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        GuideAvailability item = getItem(position);
        if(item != null ) {
            viewHolder.Title.setText(item.getGuide().getName());
            // An unrated guide with rating 0 is shown as 5 stars; any other value is shown as is,
            // so 3.5 stays 3.5.
            viewHolder.RatingBar.setRating(item.getGuide().getRating() == 0 ? 5f : item.getGuide().getRating());
            // The distance is rounded to the nearest whole number before formatting, so 12.6 is
            // shown as 13.
            viewHolder.Location.setText(ViewUtils.formatRadius((Math.round(item.getDistance()))));
            viewHolder.Activities.setText(ViewUtils.formatActivities(context, item.getActivities()));
            viewHolder.Date.setText(ViewUtils.formatDateRange(item.getDate_from(), item.getDate_to()));
            viewHolder.TripDetails.setText(ViewUtils.formatTripDays(convertView.getContext(), item.getDate_from(), item.getDate_to()));
            viewHolder.Price.setText(ViewUtils.formatCurrency(item.getPrice(), item.getCurrency()));

            // The photo is cut down to 100 by 100 and cropped to a circle, with a small thumbnail
            // shown until it loads.
            Picasso.with(convertView.getContext())
                    .load(item.getGuide().getImage())
                    .placeholder(R.drawable.user_thumbnail_small)
                    .resize(100, 100)
                    .transform(new CircleTransform())
                    .into(viewHolder.Image);
        }

        // Both branches set visibility because a recycled row may still carry the state left by a
        // row bound under the other flag value.
        if(isPopular) {
            viewHolder.Location.setVisibility(View.INVISIBLE);
            viewHolder.LocationIcon.setVisibility(View.INVISIBLE);
        }else {
            viewHolder.Location.setVisibility(View.VISIBLE);
            viewHolder.LocationIcon.setVisibility(View.VISIBLE);
        }


        // Even positions are white and odd positions light gray, so rows 0, 1, 2 come out white,
        // gray, white.
        if(position % 2 == 0){
            convertView.setBackgroundColor((mWhiteColor));
        }else{
            convertView.setBackgroundColor(mAlabasterColor);
        }

        return convertView;
    }
}

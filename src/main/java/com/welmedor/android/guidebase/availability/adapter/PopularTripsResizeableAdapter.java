/*
 * Fills a list of trips from GuideAvailability items, where an item with id -1 stands for an empty
 * placeholder row. getItemViewType puts placeholders in their own view type, so a recycled view is
 * always reused for the same kind of row, and getView inflates a separate layout for it. Real rows
 * show the trip's name, location, activities, dates, trip length and price, and load the trip's
 * first image, using an activity-based drawable until it loads. addData replaces the list and
 * clear empties it, and both refresh the view.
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
import com.welmedor.android.guidebase.common.utils.SportActivitiesUtils;
import com.welmedor.android.guidebase.common.views.GuidebaseRatingBar;
import com.welmedor.android.guidebase.common.views.ViewUtils;
import com.welmedor.android.guidebase.model.entities.rest.search.GuideAvailability;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PopularTripsResizeableAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater mInflater;

    private final List<GuideAvailability> mDataSource;

    private static class ViewHolder{
        public ImageView Image;
        public TextView Title;
        public TextView Location;
        public TextView Activities;
        public TextView Date;
        public TextView Price;
        public TextView TripDetails;
        public TextView TripIcon;
        public GuidebaseRatingBar RatingBar;
    }

    public PopularTripsResizeableAdapter(Context context){
        this.context = context;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDataSource = new ArrayList<>();
    }

    public void addData(List<GuideAvailability> listingData){
        // A null list is ignored and keeps the current rows; use clear to empty the adapter.
        if(listingData != null){
            mDataSource.clear();
            mDataSource.addAll(listingData);
            notifyDataSetChanged();
        }
    }

    public void clear(){
        mDataSource.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // An id of -1 gives type 1 and anything else gives type 0, which matches the two types
        // reported by getViewTypeCount.
        return getItem(position).getId() == -1 ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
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

        // The item is read before inflating because its id decides which layout to use.
        GuideAvailability item = getItem(position);

        if(convertView == null) {
            viewHolder = new ViewHolder();
            // A placeholder row gets an empty holder with no view references, which is enough
            // because binding below skips id -1 items.
            if (item.getId() == -1) {
                convertView = mInflater.inflate(R.layout.list_item_guide_trip_empty_view, parent, false);
            } else {
                convertView = mInflater.inflate(R.layout.list_item_guide_trip_view, parent, false);

                viewHolder.Image = (ImageView) convertView.findViewById(R.id.image);
                viewHolder.Title = (TextView) convertView.findViewById(R.id.list_item_availability_title);
                viewHolder.Location = (TextView) convertView.findViewById(R.id.list_item_availability_location);
                viewHolder.Activities = (TextView) convertView.findViewById(R.id.list_item_availability_acitivity);
                viewHolder.Date = (TextView) convertView.findViewById(R.id.list_item_availability_date);
                viewHolder.Price = (TextView) convertView.findViewById(R.id.list_item_availability_price);
                viewHolder.TripDetails = (TextView) convertView.findViewById(R.id.list_item_availability_trip);
                viewHolder.TripIcon  = (TextView) convertView.findViewById(R.id.list_item_availability_trip_icon);
                viewHolder.RatingBar = (GuidebaseRatingBar) convertView.findViewById(R.id.content_rating);
            }
            // The holder is tagged even for placeholders, so a recycled placeholder view returns a
            // holder from getTag.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


         // Only real trips are bound; a placeholder row keeps its layout's static content.
         if(item != null && item.getId() != -1) {
            viewHolder.Title.setText(item.getName());
            viewHolder.Location.setText(ViewUtils.formatListingLocation(item.getLocation()));
            viewHolder.Activities.setText(ViewUtils.formatActivities(context, item.getActivities()));
            viewHolder.Date.setText(ViewUtils.formatDateRange(item.getDate_from(), item.getDate_to()));

            final String mImageUrl = item.getFirstImage();

             // The placeholder drawable is chosen from the trip's activities, so different sports
             // show different images while the first image loads.
             Picasso.with(convertView.getContext())
                     .load(mImageUrl)
                     .placeholder(SportActivitiesUtils.getDrawableFromSportActivitiesList(item.getActivities()))
                     .into(viewHolder.Image);


            // Visibility is set on every bind because a recycled row may have been changed by an
            // earlier bind.
            viewHolder.Price.setVisibility(View.VISIBLE);
            viewHolder.TripDetails.setVisibility(View.VISIBLE);
            viewHolder.TripIcon.setVisibility(View.VISIBLE);

            viewHolder.TripDetails.setText(ViewUtils.formatTripDays(convertView.getContext(), item.getDate_from(), item.getDate_to()));
            viewHolder.Price.setText(ViewUtils.formatCurrency(item.getPrice(), item.getCurrency()));

            // The rating bar is hidden on every real row in this list.
            viewHolder.RatingBar.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
}

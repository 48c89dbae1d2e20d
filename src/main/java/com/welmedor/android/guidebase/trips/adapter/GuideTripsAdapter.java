/*
 * Feeds a list with ListingData rows, drawing a placeholder layout for entries whose id is -1 and
 * otherwise a full row with image, name, location, activities, date range and, for entries whose
 * type is not "listing", trip length and package price. addData replaces the backing list,
 * getPositionForSelectedTour moves one entry to the top, and setShowGrayscaleImage turns on
 * desaturating images of entries whose end date lies before the adapter's creation time; each of
 * these calls notifyDataSetChanged so the list redraws. getView keeps a ViewHolder as each row's
 * tag and inflates anew only when there is no recycled row or the recycled row has the other
 * layout.
 */
package com.welmedor.android.guidebase.trips.adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.common.utils.DateTimeUtils;
import com.welmedor.android.guidebase.common.utils.SportActivitiesUtils;
import com.welmedor.android.guidebase.common.views.GuidebaseRatingBar;
import com.welmedor.android.guidebase.common.views.ViewUtils;
import com.welmedor.android.guidebase.model.entities.rest.listings.ListingData;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Adapter used in order to show a list of trips
 *
 */
public class GuideTripsAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater mInflater;
    private final List<ListingData> mDataSource;
    /**
     * Captured once in the constructor, so hasTourPassed compares end dates with the moment the
     * adapter was built, not with the time a row is drawn.
     */
    private final Date mCurrentDate;
    private boolean mShowGrayscaleImage;

    /**
     * Built once and shared by every grayed row.
     */
    private final ColorMatrixColorFilter mGrayscaleFilter;

    public GuideTripsAdapter(Context c) {
        context = c;
        mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDataSource = new ArrayList<>();
        mCurrentDate = new Date(System.currentTimeMillis());

        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 removes all colour, so images drawn through this filter keep only their
        // brightness.
        matrix.setSaturation(0);
        mGrayscaleFilter = new ColorMatrixColorFilter(matrix);
    }

    /**
     * A null or empty list is ignored and the current rows stay; any other list replaces the
     * current contents rather than being appended.
     */
    public void addData(List<ListingData> list) {
        if (list != null && !list.isEmpty()) {
            mDataSource.clear();
            mDataSource.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * The flag applies to every row, but getView grays only rows whose end date has passed.
     */
    public void setShowGrayscaleImage(boolean isTrip) {
        mShowGrayscaleImage = isTrip;
        notifyDataSetChanged();
    }

    /**
     * Every path returns 0: tourId 0 returns at once, a match is moved to index 0, and a miss
     * leaves position at its initial 0. Example: ids [5, 8, 9] with tourId 9 match at index 2,
     * which is removed and reinserted at the front, giving [9, 5, 8].
     */
    public int getPositionForSelectedTour(int tourId) {
        if (tourId != 0) {
            int position = 0;
            int count = mDataSource.size();
            ListingData selectedTour = null;
            for (int i = 0; i < count; i++) {
                if (mDataSource.get(i).getId() == tourId) {
                    selectedTour = mDataSource.get(i);
                    position = i;
                    break;
                }
            }

            if (selectedTour != null) {
                mDataSource.remove(position);
                mDataSource.add(0, selectedTour);
                notifyDataSetChanged();
                position = 0;
            }

            return position;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a recycled row is only handed back for the same
        // position. With 4 items, positions 0 to 3 map to types 0 to 3, all below
        // getViewTypeCount.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // The type count must be at least 1, so an empty list reports 1 rather than 0.
        return mDataSource.isEmpty() ? 1 : mDataSource.size();
    }

    @Override
    public int getCount() {
        return mDataSource.size();
    }

    @Override
    public ListingData getItem(int position) {
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        final ListingData current = getItem(position);
        // A recycled row of the other layout (placeholder or listing) is inflated anew
        if (convertView == null || (((ViewHolder) convertView.getTag()).Title == null) != (current.getId() == -1)) {
            // For the placeholder layout every holder field stays null, and that null Title is how
            // the check above tells a recycled placeholder row from a full row.
            holder = new ViewHolder();
            if (current.getId() == -1) {
                convertView = mInflater.inflate(R.layout.list_item_guide_trip_empty_view, parent, false);
            } else {
                convertView = mInflater.inflate(R.layout.list_item_guide_trip_view, parent, false);
                holder.Image = (ImageView) convertView.findViewById(R.id.image);
                holder.Title = (TextView) convertView.findViewById(R.id.list_item_availability_title);
                holder.Location = (TextView) convertView.findViewById(R.id.list_item_availability_location);
                holder.Activities = (TextView) convertView.findViewById(R.id.list_item_availability_acitivity);
                holder.Date = (TextView) convertView.findViewById(R.id.list_item_availability_date);
                holder.Price = (TextView) convertView.findViewById(R.id.list_item_availability_price);
                holder.TripDetails = (TextView) convertView.findViewById(R.id.list_item_availability_trip);
                holder.TripIcon = (TextView) convertView.findViewById(R.id.list_item_availability_trip_icon);
                holder.RatingBar = (GuidebaseRatingBar) convertView.findViewById(R.id.content_rating);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Placeholder rows have no views to fill, so they are returned as inflated.
        if (current != null && current.getId() != -1) {
            holder.Title.setText(current.getName());
            holder.Location.setText(ViewUtils.formatListingLocation(current.getLocation()));
            holder.Activities.setText(ViewUtils.formatSportActivities(convertView.getContext(), current.getActivities()));
            holder.Date.setText(String.format("%s - %s",
                    DateTimeUtils.formatSearchDate(current.getDate_from()),
                    DateTimeUtils.formatSearchDate(current.getDate_to())));

            String imageUrl = current.getFirstImage();

            // The filter is set or explicitly cleared on every bind, so a row grayed while the
            // flag was on shows colour again once it is turned off.
            if (mShowGrayscaleImage) {
                // The end date is parsed from its string; if parsing yields null, hasTourPassed
                // returns false and the image keeps its colour.
                if (hasTourPassed(DateTimeUtils.stringToDate(current.getDate_to()))) {
                    holder.Image.setColorFilter(mGrayscaleFilter);
                } else {
                    holder.Image.setColorFilter(null);
                }
            } else {
                holder.Image.setColorFilter(null);
            }
            // Picasso shows a drawable chosen from the entry's activities until the first image
            // finishes loading into the row.
            Picasso.with(convertView.getContext())
                    .load(imageUrl)
                    .placeholder(SportActivitiesUtils.getDrawableFromSportActivities(current.getActivities()))
                    .into(holder.Image);

            // If it's a solo listing, this section should be hidden
            if (current.getType().equalsIgnoreCase("listing")) {
                // INVISIBLE keeps the space of these views, so solo listings keep the same row
                // layout as trips.
                holder.Price.setVisibility(View.INVISIBLE);
                holder.TripDetails.setVisibility(View.INVISIBLE);
                holder.TripIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.Price.setVisibility(View.VISIBLE);
                holder.TripDetails.setVisibility(View.VISIBLE);
                holder.TripIcon.setVisibility(View.VISIBLE);

                holder.TripDetails.setText(ViewUtils.formatTripDays(
                        context,
                        current.getDate_from(),
                        current.getDate_to()));

                holder.Price.setText(ViewUtils.formatCurrency(
                        current.getPackage_price(),
                        current.getCurrency()));
            }

            // The rating bar is hidden on every full row.
            holder.RatingBar.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Strictly after: an end date equal to mCurrentDate does not count as passed. A null date is
     * logged and treated as not passed.
     */
    private boolean hasTourPassed(Date endDate) {
        boolean passed;
        if (endDate == null) {
            Log.e("date", "null");
            passed = false;
        } else {
            passed = mCurrentDate.after(endDate);
        }

        return passed;
    }

    /**
     * Holds the looked-up views of a full row; for placeholder rows all fields stay null.
     */
    private static class ViewHolder {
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
}

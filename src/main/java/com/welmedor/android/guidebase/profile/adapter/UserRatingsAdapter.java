/*
 * Feeds user reviews to a list view. addDataSource copies a review list into an internal list and
 * notifies the view. getView inflates a row only when no recycled view is supplied, and caches its
 * child views in a ViewHolder stored as the view's tag. Each row shows the rating, a formatted
 * date, the comment, the reviewer's full name and a circular 60 by 60 avatar loaded through
 * Picasso, with a local drawable used when no thumbnail address exists.
 */
package com.welmedor.android.guidebase.profile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.common.picasso.CircleTransform;
import com.welmedor.android.guidebase.common.utils.DateTimeUtils;
import com.welmedor.android.guidebase.common.views.GuidebaseRatingBar;
import com.welmedor.android.guidebase.common.views.TypefaceTextView;
import com.welmedor.android.guidebase.model.entities.rest.profile.Review;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter keeps its own list, so later changes to the caller's list do not reach the view
 * until addDataSource is called again.
 */
public class UserRatingsAdapter extends BaseAdapter{

    /***
     * Holder part
     * */
    private static class ViewHolder{
        public ImageView UserProfileImage;
        public GuidebaseRatingBar RatingBar;
        public TypefaceTextView DateTextView;
        public TypefaceTextView UserNameTextView;
        public TypefaceTextView CommentTextView;
    }

    /**
     * Class part
     * */
    private final List<Review> mDataSource;
    private final LayoutInflater mInflater;

    public UserRatingsAdapter(Context context){
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDataSource = new ArrayList<>();
    }

    /***
     * Replaces the data source with the given reviews; null or empty lists are ignored
     * @param reviewList
     */
    public void addDataSource(List<Review> reviewList){
        // Because empty input returns early, an empty result never clears rows that are already
        // shown.
        if(reviewList != null && !reviewList.isEmpty()) {
            mDataSource.clear();
            mDataSource.addAll(reviewList);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mDataSource.size();
    }

    @Override
    public Review getItem(int position) {
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // A null convertView means no row is available for reuse, so a new one is inflated and its
        // holder built once.
        if(convertView == null){
            //Inflate an new view
            convertView = mInflater.inflate(R.layout.list_item_rating_comment, parent, false);
            //Create view holder and add references to views
            viewHolder = new ViewHolder();
            viewHolder.RatingBar = (GuidebaseRatingBar) convertView.findViewById(R.id.rating_item_rating_bar);
            viewHolder.DateTextView = (TypefaceTextView) convertView.findViewById(R.id.rating_item_date_textview);
            viewHolder.CommentTextView = (TypefaceTextView) convertView.findViewById(R.id.rating_item_comment_textview);
            viewHolder.UserNameTextView = (TypefaceTextView) convertView.findViewById(R.id.rating_item_comment_user_name);
            viewHolder.UserProfileImage = (ImageView) convertView.findViewById(R.id.rating_item_comment_user_image);
            //Attach the view holder to the view
            convertView.setTag(viewHolder);
        } else {
            // Recycled rows carry the holder attached by setTag when they were first inflated.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //Get review that will be used to populate the view
        final Review data = getItem(position);

        // A null review skips all binding and returns the row unchanged.
        if(data != null){
            //Populate UI
            viewHolder.RatingBar.setRating(data.getRating() == 0? 5f : data.getRating());
            // The date is converted to a Calendar and back to a display string. A null getTime()
            // result throws a NullPointerException here.
            String date = DateTimeUtils.fromCalendar(DateTimeUtils.toCalendar(data.getTime().getDate()));
            viewHolder.DateTextView.setText(date);
            viewHolder.CommentTextView.setText(data.getComment());
            if (data.getUser() != null) {
                // String.format prints a null first or last name as the text "null".
                viewHolder.UserNameTextView.setText(String.format("%s %s", data.getUser().getFirst_name(), data.getUser().getLast_name()));
            } else {
                // Clears the name explicitly so a recycled row does not keep the previous
                // reviewer's name.
                viewHolder.UserNameTextView.setText("");
            }

            //Load profile image
            if(data.getUser() == null || data.getUser().getAvatar() == null || TextUtils.isEmpty(data.getUser().getAvatar().getThumbImage())){
                // Used when there is no user, no avatar or an empty thumbnail address. Both
                // branches resize to 60 by 60 and apply the circle transform, so avatars look the
                // same either way.
                Picasso.with(convertView.getContext())
                        .load(R.drawable.user_thumbnail_small)
                        .resize(60, 60)
                        .transform(new CircleTransform())
                        .into(viewHolder.UserProfileImage);
            } else {
                // The placeholder shows the default drawable until the remote thumbnail has
                // loaded.
                Picasso.with(convertView.getContext())
                        .load(data.getUser().getAvatar().getThumbImage())
                        .placeholder(R.drawable.user_thumbnail_small)
                        .resize(60, 60)
                        .transform(new CircleTransform())
                        .into(viewHolder.UserProfileImage);
            }
        }
        return convertView;
    }
}

/*
 * Shows a carousel of listing images, one AvailabilityImageFragment per ImageData, all built with
 * the same path string. Each list change calls notifyDataSetChanged. Because getItemPosition
 * always returns POSITION_NONE, the pager then rebuilds every page instead of keeping fragments
 * that may now be at the wrong index.
 */
package com.welmedor.android.guidebase.availability.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.welmedor.android.guidebase.availability.fragment.AvailabilityImageFragment;
import com.welmedor.android.guidebase.model.entities.rest.listings.ImageData;

import java.util.ArrayList;
import java.util.List;

/**
 * adapter used to display images / photos in the carousel on the listing view
 */
public class ListingImagePagerAdapter extends FragmentStatePagerAdapter{

    /**
     * Backing list of pages; getImagePath returns this live list, so changes made through it skip
     * notifyDataSetChanged.
     */
    private final List<ImageData> mImagePaths = new ArrayList<>();
    /**
     * Passed to every fragment that getItem creates; setPath does not notify, so only fragments
     * created afterwards receive a new value.
     */
    private String mPath;

    public void setPath(final String path){
        this.mPath = path;
    }

    public ListingImagePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addImagePath(ImageData imagePath){
        mImagePaths.add(imagePath);
        notifyDataSetChanged();
    }

    public void addImages(List<ImageData> imagePaths){
        // Replaces the whole list rather than appending, so calling this twice with the same
        // images does not duplicate pages.
        mImagePaths.clear();
        mImagePaths.addAll(imagePaths);
        notifyDataSetChanged();
    }

    public List<ImageData> getImagePath () {return mImagePaths;}

    public ImageData getImage(final int position) {
        // Returns null only for an empty list; with items present, an out-of-range position still
        // throws IndexOutOfBoundsException.
        return mImagePaths != null && !mImagePaths.isEmpty() ? mImagePaths.get(position) : null;
    }


    /**
     *  Removes a photo from the viewpager and updates the dataset
     * @param position The position of the Photo to be removed
     */
    public void removeImagePath(int position){
        // Out-of-range or negative positions are ignored without a notify; for example, position 3
        // on a three-image list changes nothing.
        if(mImagePaths != null && !mImagePaths.isEmpty() && position >= 0 && position < mImagePaths.size()) {
            mImagePaths.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public Fragment getItem(int position) {
        return AvailabilityImageFragment.getInstance(mPath, mImagePaths.get(position));
    }

    @Override
    public int getCount() {
        return mImagePaths.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}

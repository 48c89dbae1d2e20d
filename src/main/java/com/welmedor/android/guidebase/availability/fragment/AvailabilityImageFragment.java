/*
 * Shows one listing image as a pager page. The factory copies the ImageData name, id and drawable
 * id, plus a base URL, into the arguments; onCreate reads them back, and prepareUi picks a Picasso
 * source. Id -1 marks a local file, loaded with the drawable as placeholder when it is positive.
 * Other ids load the base URL followed by the name, or, when there is no base URL, the name itself
 * as a web address if it starts with "http" and as a file otherwise.
 */
package com.welmedor.android.guidebase.availability.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.fragment.BaseFragment;
import com.welmedor.android.guidebase.model.entities.rest.listings.ImageData;
import com.squareup.picasso.Picasso;

import java.io.File;

public class AvailabilityImageFragment extends BaseFragment {

    private String mBaseUrl;
    private String mImagePath;
    private int mImageId;
    private int mDrawableId;

    /**
     * Only the fields read in onCreate are stored, so the page can be recreated from its arguments
     * alone.
     */
    public static AvailabilityImageFragment getInstance(String baseUrl, ImageData imagePath) {
        AvailabilityImageFragment fragment = new AvailabilityImageFragment();
        Bundle args = new Bundle();
        args.putString("baseUrl", baseUrl);
        args.putString("image", imagePath.getName());
        args.putInt("imageId", imagePath.getId());
        args.putInt("drawableId", imagePath.getDrawableImageId());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the path and base URL are null and both ids are -1, which takes the
        // local-file branch in prepareUi.
        mBaseUrl = getArguments() != null ? getArguments().getString("baseUrl") : null;
        mImagePath = getArguments() != null ? getArguments().getString("image") : null;
        mImageId = getArguments() != null ? getArguments().getInt("imageId") : -1;
        mDrawableId = getArguments() != null ? getArguments().getInt("drawableId") : -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_availability_image, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prepareUi(view);
    }

    @Override
    protected void prepareUi(@NonNull View layoutView) {
        // The layout's root view must be an ImageView, or this cast fails.
        ImageView mImageView = (ImageView) layoutView;
        if (mImageId == -1) {
            // Only a positive drawable id is used as a placeholder; 0 or -1 loads the file with no
            // placeholder.
            if (mDrawableId > 0) {
                Picasso.with(getActivity()).load(new File(mImagePath)).placeholder(mDrawableId).into(mImageView);
            } else {
                Picasso.with(getActivity()).load(new File(mImagePath)).into(mImageView);
            }
        } else {
            if (TextUtils.isEmpty(mBaseUrl)) {
                // An empty path with no base URL loads nothing and leaves the view blank.
                if (!TextUtils.isEmpty(mImagePath)) {
                    if (mImagePath.startsWith("http")) {
                        Picasso.with(getActivity()).load(mImagePath).into(mImageView);
                    } else {
                        Picasso.with(getActivity()).load(new File(mImagePath)).into(mImageView);
                    }
                }
            } else {
                // Base URL and name are joined with no separator, so the base must end where the
                // name begins, for example with a trailing slash.
                String url = String.format("%s%s", mBaseUrl, mImagePath);
                Picasso.with(getActivity()).load(url).placeholder(mDrawableId).into(mImageView);
            }
        }
    }

    /**
     * Left empty because all loading happens in prepareUi.
     */
    @Override
    protected void prepareData() {

    }
}

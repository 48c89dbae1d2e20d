/*
 * Builds a listing screen by inflating a shared scaffold layout and placing the subclass's own
 * layout into a container inside it, then wiring the shared image pager, image buttons, title and
 * description fields, and publish and remove buttons. The lifecycle order matters: onCreateView
 * inflates both layouts, onViewCreated runs prepareUi before the subclass's bindUi, and
 * onActivityCreated restores chooser state before prepareData attaches the sticky header. Adding
 * an image runs through a source dialog, then ImageChooserManager, then onImageChosen, then
 * PhotoCropActivity with request 1337, and finally onActivityResult appends the cropped file to
 * the pager adapter. The chooser type and capture path are saved in the instance state so the
 * chooser can be rebuilt if the fragment is recreated while another app is open.
 */
package com.welmedor.android.guidebase.availability.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.ccode.android.paddingpagerindicator.CirclePageIndicator;
import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.availability.adapter.ListingImagePagerAdapter;
import com.welmedor.android.guidebase.availability.animator.ListingHeaderAnimator;
import com.welmedor.android.guidebase.base.fragment.BaseFragment;
import com.welmedor.android.guidebase.common.crop.PhotoCropActivity;
import com.welmedor.android.guidebase.common.utils.SportActivitiesUtils;
import com.welmedor.android.guidebase.common.utils.Toaster;
import com.welmedor.android.guidebase.common.views.BookingDatePickerView;
import com.welmedor.android.guidebase.common.views.TypefaceButton;
import com.welmedor.android.guidebase.common.views.TypefaceEditText;
import com.welmedor.android.guidebase.common.views.TypefaceTextView;
import com.welmedor.android.guidebase.common.views.sticky.header.StikkyHeaderBuilder;
import com.welmedor.android.guidebase.model.entities.rest.SportActivity;
import com.welmedor.android.guidebase.model.entities.rest.booking.BookableEvent;
import com.welmedor.android.guidebase.model.entities.rest.listings.ImageData;
import com.welmedor.android.guidebase.model.entities.rest.listings.ListingImages;
import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as main listing event tile.
 * <p/>
 * Here, you can see how a root layout is matched together with additional layout, which carries information for the View itself (e.g. description, price, title)
 */
public abstract class AbstractListingFragment extends BaseFragment implements ImageChooserListener,
        View.OnClickListener {

    /**
     * Nothing in this class adds to this list; its contents decide which placeholder drawable a
     * newly cropped image gets in onActivityResult.
     */
    protected final ArrayList<SportActivity> mSelectedActivities = new ArrayList<>();
    protected BookableEvent mBookableEvent;
    /* SCAFFOLD */
    protected TypefaceButton mAddImageLargeButton;
    protected Button mChooseImageButton;
    protected BookingDatePickerView mDatePicker;
    protected TypefaceEditText mListingDescription;
    protected TypefaceEditText mListingTitle;
    protected TypefaceTextView mListingDescriptionEditBtn;
    protected TypefaceTextView mListingTitleEditBtn;
    protected ProgressDialog mProgressDialog;
    protected TypefaceButton mPublishButton;
    protected Button mRemoveImageButton;
    protected TypefaceButton mRemoveListingButton;
    protected ScrollView mScrollView;
    /**
     * mChooserType and mFilePath are written in onSaveInstanceState and read back in
     * onActivityCreated, so that reinitializeImageChooser can rebuild the manager after
     * recreation.
     */
    private int mChooserType;
    private String mFilePath;
    /**
     * Stays null until chooseImage runs, and is null again after recreation until onActivityResult
     * rebuilds it.
     */
    private ImageChooserManager mImageChooserManager;
    /**
     * Created in prepareUi, so getImagePath, addImages and removeImageFromViewPager must only be
     * called after onViewCreated.
     */
    private ListingImagePagerAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_abstract_listing,
                container,
                false);

        //Inflate Container
        FrameLayout mContainer = (FrameLayout) view.findViewById(R.id.content_listing_additional_content);
        //Inflate Additional Content coming from the Extender
        View mInflatedView = inflater.inflate(getLayoutResource(),
                container,
                false);
        // Index 0 puts the subclass layout before any children the container already has in the
        // scaffold layout.
        mContainer.addView(mInflatedView, 0);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //First initialize all scaffold elements
        prepareUi(view);
        //Then Extend
        bindUi(view);
        // Runs after bindUi, so any focus a subclass requests while binding does not leave the
        // keyboard open.
        hideKeyboard();
    }

    /**
     * Getter for List with Image Paths
     *
     * @return image data held by the pager adapter
     */
    public List<ImageData> getImagePath() {
        // Throws a NullPointerException if called before prepareUi has created the adapter.
        return mAdapter.getImagePath();
    }

    protected void removeImageFromViewPager(int position) {
        // When the last image is removed the count reaches 0 and the screen returns to the large
        // add-image button.
        mAdapter.removeImagePath(position);
        if (mAdapter.getCount() == 0) {
            showHideLargeAddImageButton(true);
        }
    }

    /**
     * Init all scaffold elements
     *
     * @param layoutView from onCreateView
     */
    @Override
    protected void prepareUi(@NonNull final View layoutView) {
        // The indicator draws one dot per adapter page and follows the pager once setViewPager
        // links them below.
        CirclePageIndicator mIndicator = (CirclePageIndicator)
                layoutView.findViewById(R.id.content_indicator);

        mScrollView = (ScrollView) layoutView.findViewById(R.id.listing_scrollview);
        final ViewPager mViewPager = (ViewPager) layoutView.findViewById(R.id.viewpager);
        // Uses the child fragment manager because each page is a fragment nested in this one.
        mAdapter = new ListingImagePagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);

        mIndicator.setViewPager(mViewPager);

        //Handle Back Button
        layoutView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // overridePendingTransition is called right after finish so the slide-out
                // animation applies to this activity closing.
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.stay, R.anim.translate_right_out);
            }
        });

        //Handle Remove Image Button
        mRemoveImageButton = (Button) layoutView.findViewById(R.id.remove_listing_image_button);
        mRemoveImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter is asked for the image at the current page; a delete is only
                // forwarded when it returns one, so pressing remove with nothing to remove does
                // nothing.
                int position = mViewPager.getCurrentItem();
                ImageData mImageData = mAdapter.getImage(position);
                if (mImageData != null) {
                    onDeleteImageButtonPressed(mImageData, position);
                }
            }
        });

        //Handle Add Large Image Button
        mAddImageLargeButton = (TypefaceButton) layoutView.findViewById(R.id
                .add_listing_image_large_button);
        // The large and the small add buttons both open the same gallery-or-camera dialog.
        mAddImageLargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleTakeAPictureClick();
            }
        });

        //Handle Add Image Button
        mChooseImageButton = (Button) layoutView.findViewById(R.id.add_listing_image_button);
        mChooseImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleTakeAPictureClick();
            }
        });

        //Init EditTexts => Editable event type
        mListingTitle =
                (TypefaceEditText) layoutView.findViewById(R.id.content_listing_title);
        mListingDescription = (TypefaceEditText) layoutView.findViewById(R.id
                .content_listing_description);
        //Init Date Picker
        mDatePicker = (BookingDatePickerView) layoutView.findViewById(R.id
                .content_listing_date_picker);
        //Init Publish Button => Editable event type
        mPublishButton = (TypefaceButton) layoutView.findViewById(R.id
                .content_listing_publish_button);
        //Init Remove Button => Editable event type
        mRemoveListingButton = (TypefaceButton) layoutView.findViewById(R.id
                .content_listing_remove_button);
        //Init Edit Icons for Title and Description
        mListingTitleEditBtn = (TypefaceTextView) layoutView.findViewById(R.id
                .content_listing_title_edit_icon);
        // These edit icons are shown or hidden together with the editable state in setEditMode.
        mListingDescriptionEditBtn = (TypefaceTextView) layoutView.findViewById(R.id
                .content_listing_description_edit_icon);

        //Listen for Events

        //Listen for Publish Button => Editable event type
        mPublishButton.setOnClickListener(this);
        //Listen for Remove Button => Editable event type
        mRemoveListingButton.setOnClickListener(new View.OnClickListener() {
            // Subclasses decide in onRemoveButtonPressed what removing the listing means.
            @Override
            public void onClick(View view) {
                onRemoveButtonPressed();
            }
        });
    }

    /**
     * Two states: with no images only the large add button shows; with at least one image the
     * small add and remove buttons show instead.
     */
    protected void showHideLargeAddImageButton(boolean showLargeButton) {
        if (showLargeButton) {
            mAddImageLargeButton.setVisibility(View.VISIBLE);
            mChooseImageButton.setVisibility(View.GONE);
            mRemoveImageButton.setVisibility(View.GONE);
        } else {
            mAddImageLargeButton.setVisibility(View.GONE);
            mChooseImageButton.setVisibility(View.VISIBLE);
            mRemoveImageButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null ListingImages is ignored; otherwise the adapter gets the base path first and then the
     * image entries.
     */
    protected void addImages(ListingImages images) {
        if (images != null) {
            mAdapter.setPath(images.getPath());
            mAdapter.addImages(images.getData());
        }
    }

    //After the views are populated, populate data
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The keys match those written in onSaveInstanceState, so the chooser can be rebuilt if a
        // result arrives after recreation.
        if (savedInstanceState != null) {
            mChooserType = savedInstanceState.getInt("chooser_type");
            mFilePath = savedInstanceState.getString("media_path");
        }
        // init header anims etc
        prepareData();
    }

    /**
     * Called in onActivityCreated
     */
    @Override
    protected void prepareData() {
        // The header shrinks as the scroll view scrolls, but never below the toolbar height read
        // from dimensions.
        float headerDimSize = getResources().getDimension(R.dimen.toolbar_height);
        StikkyHeaderBuilder.stickTo(mScrollView)
                .setHeader(R.id.listing_header_view, (ViewGroup) getView())
                .minHeightHeader((int) headerDimSize)
                .animator(new ListingHeaderAnimator())
                .build();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery and camera results go to the chooser manager, which reports back through
        // onImageChosen or onError.
        if (resultCode == Activity.RESULT_OK && (requestCode == ChooserType.REQUEST_PICK_PICTURE
                || requestCode == ChooserType.REQUEST_CAPTURE_PICTURE)) {
            // The manager is null if the fragment was recreated while the picker or camera was
            // open, so it is rebuilt from the saved type and path.
            if (mImageChooserManager == null) {
                reinitializeImageChooser();
            }
            mImageChooserManager.submit(requestCode, data);
        } else if (resultCode == Activity.RESULT_OK && (requestCode == 1337)) {
            String mCroppedImagePath = data.getStringExtra("key_cropped_image_path");
            if (!TextUtils.isEmpty(mCroppedImagePath)) {
                // Id -1 marks a local image that has not been uploaded; AvailabilityImageFragment
                // loads id -1 images from the file path.
                ImageData imageData = new ImageData(mCroppedImagePath, -1);
                // The placeholder drawable is derived from the selected sport activities.
                imageData.setDrawableImageId(SportActivitiesUtils.getDrawableFromSportActivities(mSelectedActivities));
                mAdapter.addImagePath(imageData);
                // The pager now has at least one image, so the small add and remove buttons
                // replace the large one.
                showHideLargeAddImageButton(false);
            }
        }
    }

    /**
     * Implemented in Extending Listing Fragments.
     * Specify which kind of Layout you want to inflate as content
     *
     * @return Resource ID of the Layout
     */
    public abstract int getLayoutResource();

    /**
     * Implemented in Extending Listing Fragments.
     * Use to bind the Data to the local variables.
     *
     * @param rootView root view created in onCreateView
     */
    public abstract void bindUi(@NonNull final View rootView);

    /**
     * Called from onClick, the only listener registered for the publish button.
     */
    public abstract void onPublishButtonPressed();

    public abstract void onRemoveButtonPressed();

    /**
     * Receives the image on the current pager page and its position; a subclass can call
     * removeImageFromViewPager with that position to drop it.
     */
    public abstract void onDeleteImageButtonPressed(ImageData imagePath, int position);

    /**
     * Takes a string resource id, not literal text.
     */
    protected void setRemoveButtonTitle(int stringResource) {
        mRemoveListingButton.setText(stringResource);
    }

    private void handleTakeAPictureClick() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.choose_image_source));

        // The order of these items fixes the meaning of which below: 0 is gallery and 1 is camera.
        CharSequence[] items = new CharSequence[] {getString(R.string.gallery), getString(R.string.camera)};

        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Any other value of which starts nothing.
                switch (which) {
                    case 0:
                        chooseImage(ChooserType.REQUEST_PICK_PICTURE);
                        break;
                    case 1:
                        chooseImage(ChooserType.REQUEST_CAPTURE_PICTURE);
                        break;
                }
            }
        });

        builder.show();
    }

    private void chooseImage(int chooserType) {
        mChooserType = chooserType;
        // A new manager is made on each choice, bound to the chosen type, with this fragment
        // receiving results.
        mImageChooserManager = new ImageChooserManager(this, mChooserType,
                getActivity().getPackageName(), false);
        mImageChooserManager.setImageChooserListener(this);

        try {
            // choose() returns a file path that is kept for reinitialize after recreation; if
            // choose() throws, the exception is caught and nothing is shown.
            mFilePath = mImageChooserManager.choose();
        } catch (Exception e) {
        }
    }

    private void reinitializeImageChooser() {
        mImageChooserManager = new ImageChooserManager(this, mChooserType, getActivity().getPackageName(), false);
        mImageChooserManager.setImageChooserListener(this);
        // reinitialize hands the stored path back to the new manager so a pending capture can be
        // resolved.
        mImageChooserManager.reinitialize(mFilePath);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved before super so the values are in the bundle that onActivityCreated later reads.
        outState.putInt("chooser_type", mChooserType);
        outState.putString("media_path", mFilePath);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onImageChosen(final ChosenImage chosenImage) {
        // The chooser may call back off the UI thread, so work is posted to it; the activity is
        // checked again inside the runnable because the fragment may detach before it runs.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                if (chosenImage == null) {
                    Toaster.doToast(getActivity(), R.string.error);
                } else {
                    Intent intent = new Intent(getActivity(), PhotoCropActivity.class);
                    intent.putExtra("key_original_image_path",
                            chosenImage.getFilePathOriginal());
                    // PhotoCropActivity returns its output under key_cropped_image_path, which
                    // onActivityResult reads for request 1337.
                    startActivityForResult(intent, 1337);
                }
            }
        });
    }

    @Override
    public void onError(String reason) {
        // Errors that arrive after the fragment has detached are ignored.
        if (getActivity() == null) {
            return;
        }
        Toaster.doToast(getActivity(), R.string.error);
    }

    /**
     * The title only toggles focusability, while the description is also enabled or disabled.
     */
    protected void setEditMode(boolean enable) {
        mListingTitle.setFocusable(enable);
        mListingTitle.setFocusableInTouchMode(enable);
        mListingDescription.setEnabled(enable);
        mListingDescription.setFocusable(enable);
        mListingDescription.setFocusableInTouchMode(enable);
        if (enable) {
            mListingTitleEditBtn.setVisibility(View.VISIBLE);
            mListingDescriptionEditBtn.setVisibility(View.VISIBLE);
        } else {
            mListingTitleEditBtn.setVisibility(View.GONE);
            mListingDescriptionEditBtn.setVisibility(View.GONE);
        }
    }

    @Override
    protected void showProgressDialog() {
        // At most one dialog is kept; calls while mProgressDialog is set do nothing. If show()
        // throws IllegalStateException the reference is kept, so later calls also do nothing until
        // dismissProgressDialog clears it.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.setCancelable(false);

            try {
                mProgressDialog.show();
            } catch (IllegalStateException e) {
            }
        }
    }

    @Override
    protected void dismissProgressDialog() {
        if (mProgressDialog == null) {
            return;
        }

        try {
            mProgressDialog.dismiss();
        } catch (IllegalStateException ex) {
        } finally {
            // Cleared in finally, even when dismiss throws, so the next showProgressDialog creates
            // a new dialog.
            mProgressDialog = null;
        }
    }

    @Override
    public void onClick(View view) {
        // Only the publish button uses this listener; the other buttons have their own anonymous
        // listeners.
        if (view == mPublishButton) {
            onPublishButtonPressed();
        }
    }


}

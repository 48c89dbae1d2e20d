/*
 * Template for a detail screen. onCreateView inflates a shared frame and nests the subclass's
 * layout (getLayoutResource) inside its content container. onViewCreated then runs prepareUi,
 * which wires the toolbar, image pager and buttons, and after that the subclass's bindUi;
 * prepareData follows in onActivityCreated. The content container starts fully transparent and
 * appears only when a subclass calls showContentWithAnimation. Protected helpers let subclasses
 * set the title, the image base path and the images, ask Ballista for a chat's status, and prompt
 * the user to verify; setViewPagerImages reads mCurrentListingData, so that field must be set
 * first.
 */
package com.welmedor.android.guidebase.search.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ccode.android.paddingpagerindicator.CirclePageIndicator;
import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.availability.adapter.ListingImagePagerAdapter;
import com.welmedor.android.guidebase.base.fragment.BaseFragment;
import com.welmedor.android.guidebase.common.utils.SportActivitiesUtils;
import com.welmedor.android.guidebase.common.views.TypefaceButton;
import com.welmedor.android.guidebase.common.views.TypefaceTextView;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.model.entities.rest.SportActivity;
import com.welmedor.android.guidebase.model.entities.rest.conversation.ChatCheck;
import com.welmedor.android.guidebase.model.entities.rest.listings.ImageData;
import com.welmedor.android.guidebase.model.entities.rest.listings.ListingData;
import com.welmedor.android.guidebase.settings.verification.activity.VerificationActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Read-only listing or trip page: toolbar (back, title, edit), image pager and the extender's body,
 * which stays hidden until the data is bound.
 */
public abstract class AbstractListingDetailsFragment extends BaseFragment {

    protected final ArrayList<SportActivity> mSelectedActivities = new ArrayList<>();
    /**
     * Must be non-null before setViewPagerImages is given a non-null list, because that method
     * reads its activities for every image.
     */
    protected ListingData mCurrentListingData;
    protected TypefaceButton mRequestBookingButton;
    protected View mEditButton;
    private TypefaceTextView mToolbarTitle;
    private View mContentView;
    private ListingImagePagerAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_abstract_listing_details, container, false);
        // The subclass body goes into this FrameLayout, the same view that prepareUi later keeps
        // at alpha 0 and showContentWithAnimation fades in.
        FrameLayout mContainer = (FrameLayout) view.findViewById(R.id.content_listing_additional_content);
        mContainer.addView(inflater.inflate(getLayoutResource(), mContainer, false));
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // prepareUi must come first: it assigns mToolbarTitle, mAdapter, mEditButton and
        // mRequestBookingButton, which bindUi implementations and the protected helpers rely on.
        prepareUi(view);
        bindUi(view);
    }

    @Override
    protected void prepareUi(@NonNull View layoutView) {
        mToolbarTitle = (TypefaceTextView) layoutView.findViewById(R.id.content_toolbar_title);
        mContentView = layoutView.findViewById(R.id.content_listing_additional_content);
        // Alpha 0 keeps the body invisible while it is still laid out, so the later fade does not
        // shift the layout.
        mContentView.setAlpha(0f);

        ViewPager mViewPager = (ViewPager) layoutView.findViewById(R.id.viewpager);
        // The child fragment manager is used because the pager's page fragments live inside this
        // fragment.
        mAdapter = new ListingImagePagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        ((CirclePageIndicator) layoutView.findViewById(R.id.content_indicator)).setViewPager(mViewPager);

        layoutView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
                // Called right after finish() so the closing screen slides out to the right while
                // the one beneath stays in place.
                getActivity().overridePendingTransition(R.anim.stay, R.anim.translate_right_out);
            }
        });
        mEditButton = layoutView.findViewById(R.id.content_edit_button);
        // Hidden by default; a subclass has to make it visible itself, and clicks are forwarded to
        // onEditButtonPressed.
        mEditButton.setVisibility(View.GONE);
        mEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditButtonPressed();
            }
        });
        mRequestBookingButton = (TypefaceButton) layoutView.findViewById(R.id.content_guide_listing_button_book);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so data loaded here can be bound into views that prepareUi and
        // bindUi have already set up.
        prepareData();
    }

    public abstract int getLayoutResource();

    public abstract void bindUi(@NonNull View layoutView);

    public abstract void onEditButtonPressed();

    protected void setToolbarTitle(@StringRes int title) {
        mToolbarTitle.setText(title);
    }

    protected void setBaseUrl(String path) {
        // Only valid after prepareUi, which creates mAdapter; an earlier call throws a
        // NullPointerException.
        mAdapter.setPath(path);
    }

    protected void setViewPagerImages(List<ImageData> images) {
        // A null list is ignored, while an empty list still reaches addImages and adds nothing.
        if (images != null) {
            for (ImageData imageData : images) {
                // Every image gets the same drawable id, computed from the current listing's
                // activities; it is recomputed on each pass of the loop.
                imageData.setDrawableImageId(SportActivitiesUtils.getDrawableFromSportActivities(mCurrentListingData.getActivities()));
            }
            mAdapter.addImages(images);
        }
    }

    protected void showContentWithAnimation(Animator.AnimatorListener listener) {
        // Fades the body from alpha 0 to 1 over 300 ms; the listener lets the caller react to the
        // animation's start or end.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mContentView, "alpha", 0f, 1f).setDuration(300);
        animator.addListener(listener);
        animator.start();
    }

    protected void requestChatStatus(int id, ResponseListener<ChatCheck> listener) {
        // The id is sent as its decimal string, so 42 becomes "42", and the result arrives through
        // the listener.
        Ballista.getInstance(getActivity()).requestConversationStatus(String.valueOf(id), listener);
    }

    protected void showVerifyMeDialog() {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.please_verify_yourself)
                .setPositiveButton(R.string.verify_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Only the positive button leads anywhere; the negative button has no
                        // listener, so it just closes the dialog.
                        startActivity(new Intent(getActivity(), VerificationActivity.class));
                    }
                })
                .setNegativeButton(R.string.later, null)
                .show();
    }
}

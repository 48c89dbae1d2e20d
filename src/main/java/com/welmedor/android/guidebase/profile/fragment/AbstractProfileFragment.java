/*
 * Base fragment for profile screens: it nests a subclass layout inside a shared profile layout
 * that holds a toolbar title, a back button, a rating bar and a header with a sharp and a blurred
 * avatar image. Setup runs in lifecycle order: onCreateView nests the layouts, onViewCreated runs
 * prepareUi and then the subclass bindUi, onActivityCreated works out the header scroll geometry
 * and then calls bindData, and onStart loads both avatar images. Each scroll event passes that
 * geometry and two fade listeners to CobeAnimationUtils. The listeners keep isAnimating and the
 * title's visibility in step. prepareUi and prepareData both read mGuidebaseUser, which this class
 * never assigns.
 */
package com.welmedor.android.guidebase.profile.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.fragment.BaseFragment;
import com.welmedor.android.guidebase.common.animations.CobeAnimationUtils;
import com.welmedor.android.guidebase.common.views.GuidebaseRatingBar;
import com.welmedor.android.guidebase.common.views.TypefaceButton;
import com.welmedor.android.guidebase.common.views.TypefaceTextView;
import com.welmedor.android.guidebase.core.volley.usersession.UserSession;
import com.welmedor.android.guidebase.model.entities.rest.profile.GuidebaseUser;
import com.welmedor.android.guidebase.profile.activity.ProfileActivity;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.BlurTransformation;

public abstract class AbstractProfileFragment extends BaseFragment implements ObservableScrollViewCallbacks, View.OnClickListener {


    public static final int KEY_REQUEST_EDIT_PROFILE = 1024;

    protected GuidebaseRatingBar mHeaderRatingBar;
    protected TypefaceTextView mHeaderRatingBarTxt;
    protected TypefaceTextView mListingTitle;

    protected static final String KEY_GUIDEBASE_USER = "KEY_GUIDEBASE_USER";
    protected GuidebaseUser mGuidebaseUser;

    /**
     * Blur radius handed to BlurTransformation for the blurred header copy of the avatar.
     */
    private static final int BLUR_RADIUS = 20;
    protected ImageView mOriginalImage;
    protected ImageView mBlurredImage;
    /**
     * Set in onActivityCreated to half the toolbar height, then passed to the title animation on
     * every scroll.
     */
    protected int mMainTitleYOffset;
    /**
     * Header height minus toolbar height, which is the scroll distance over which the header
     * collapses; e.g. a 200px header and a 56px toolbar give 144, with a title offset of 28.
     */
    protected int mHeightRange;

    /**
     * True from the start of a title fade until it ends or is cancelled; each scroll passes it to
     * the animation helper so it knows whether a fade is running.
     */
    protected boolean isAnimating = false;

    /**
     * The fade-in makes the title visible at the start so the fade can be seen, and clears the
     * running flag on end or cancel.
     */
    protected final AnimatorListenerAdapter fadeInListenerAdapter = new AnimatorListenerAdapter() {

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            mListingTitle.setVisibility(View.VISIBLE);
            isAnimating = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            isAnimating = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            super.onAnimationCancel(animation);
            isAnimating = false;
        }
    };

    /**
     * The fade-out keeps the title visible while it runs and hides it only on a normal end; a
     * cancel only clears the flag, so a cancelled fade-out leaves the title visible.
     */
    protected final AnimatorListenerAdapter fadeOutListenerAdapter = new AnimatorListenerAdapter() {

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            mListingTitle.setVisibility(View.VISIBLE);
            isAnimating = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            mListingTitle.setVisibility(View.INVISIBLE);
            isAnimating = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            super.onAnimationCancel(animation);
            isAnimating = false;
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The shared outer layout is inflated first; its root FrameLayout then hosts the subclass
        // layout.
        View view = inflater.inflate(R.layout.fragment_abstract_profile, container, false);
        FrameLayout mContainer = (FrameLayout)view.findViewById(R.id.root);

        // The container is passed so the subclass layout gets proper layout params, but it is not
        // attached there because it is added to the FrameLayout by hand.
        View mInflatedView = inflater.inflate(getLayoutResource(), container, false);
        // Index 0 puts the subclass content beneath the shared children, which a FrameLayout draws
        // on top.
        mContainer.addView(mInflatedView, 0);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prepareUi(view);
        bindUi(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The geometry is set before bindData so subclass data binding and later scroll callbacks
        // see final values.
        int mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.profile_header_height);
        int mToolbarHeight = getResources().getDimensionPixelSize(R.dimen.toolbar_height);
        mHeightRange = mHeaderHeight - mToolbarHeight;
        mMainTitleYOffset = mToolbarHeight / 2;
        bindData();
    }

    @Override
    protected void prepareUi(@NonNull View layoutView) {
        mListingTitle = (TypefaceTextView) layoutView.findViewById(R.id.profile_toolbar_title);
        // The title starts hidden; only the fade-in listener makes it visible.
        mListingTitle.setVisibility(View.INVISIBLE);

        TypefaceButton mBackButton = (TypefaceButton) layoutView.findViewById(R.id.profile_toolbar_back_btn);
        TypefaceButton mRightButton = (TypefaceButton) layoutView.findViewById(R.id.profile_toolbar_right_btn);

        boolean isMyProfile = UserSession.getInstance().isMyProfile(mGuidebaseUser);

        if (isMyProfile) {
            mRightButton.setVisibility(View.GONE);
        } else {
            mRightButton.setVisibility(View.GONE);
            mRightButton.setOnClickListener(this);
        }
        // The back button is shown only when the host is a ProfileActivity, but the click listener
        // is attached in every case.
        mBackButton.setVisibility(getActivity() instanceof ProfileActivity ? View.VISIBLE : View.GONE);
        mBackButton.setOnClickListener(this);

        mHeaderRatingBar = (GuidebaseRatingBar)layoutView.findViewById(R.id.profile_header_rating_bar);
        mHeaderRatingBarTxt = (TypefaceTextView)layoutView.findViewById(R.id.profile_header_rating_text);

        mBlurredImage = (ImageView) layoutView.findViewById(R.id.profile_header_user_image_blurred);
        mOriginalImage = (ImageView) layoutView.findViewById(R.id.profile_header_user_image);
    }

    @Override
    protected void prepareData() {
        // Null-safe avatar URL: it is null when there is no user or no avatar.
        String originalImage = mGuidebaseUser != null && mGuidebaseUser.getAvatar() != null?
        mGuidebaseUser.getAvatar().getOriginalImage() : null;

        // The placeholder doubles as the error image, so a missing or failed avatar ends on the
        // same default picture.
        Picasso.with(getActivity()).load(originalImage)
                .placeholder(R.drawable.avatar_placeholder)
                .error(R.drawable.avatar_placeholder)
                .into(mOriginalImage);


        // The same URL is requested a second time with a blur transformation, producing the
        // blurred header backdrop as a separate image.
        Picasso.with(getActivity()).load(originalImage)
                .placeholder(R.drawable.avatar_placeholder)
                .error(R.drawable.avatar_placeholder)
                .transform(new BlurTransformation(getActivity(), BLUR_RADIUS))
                .into(mBlurredImage);
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Every scroll position is forwarded together with the collapse range, the title offset,
        // the running flag and both listeners; the helper decides whether to fade.
        CobeAnimationUtils.AnimateHeaderTitleIfNeeded(mListingTitle, isAnimating, scrollY, mHeightRange, mMainTitleYOffset,
                fadeInListenerAdapter, fadeOutListenerAdapter);
    }


    /**
     * The scroll callbacks interface requires this method, but nothing reacts to touch down.
     */
    @Override
    public void onDownMotionEvent() {

    }

    /**
     * The interface requires this method, but nothing reacts when a motion ends.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    /**
     * Reloads the header images each time the fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        prepareData();
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; any other view, including the right button, falls to
        // default.
        switch (v.getId()) {
            case R.id.profile_toolbar_back_btn:
                getActivity().finish();
                // Android applies this transition only when it is called right after finish, so
                // the two calls must stay together.
                getActivity().overridePendingTransition(R.anim.stay, R.anim.translate_right_out);
                break;
            default:
                break;
        }
    }

    /**
     * Called from onActivityCreated, after the header geometry fields are set.
     */
    public abstract void bindData();
    /**
     * Called from onViewCreated right after prepareUi, so the base views are already looked up.
     */
    public abstract void bindUi(@NonNull View layoutView);
    /**
     * Layout inflated in onCreateView and placed beneath the shared profile layout.
     */
    public abstract int getLayoutResource();

    /**
     * Requires prepareUi to have run; before that mListingTitle is null.
     */
    public void setTitle(int res) {
        mListingTitle.setText(res);
    }

    public void setTitle(String title) {
        mListingTitle.setText(title);
    }
}

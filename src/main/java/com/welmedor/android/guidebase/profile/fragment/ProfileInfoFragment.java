/*
 * Shows one user's profile (name, rating, age, bookings, reply rate, about text, activities,
 * languages, hometown, certification and verification state) in a scroll view with a sticky
 * header. onCreate restores the user from the fragment arguments into the mGuidebaseUser field.
 * bindUi looks up the views and wires click handlers, which depend on whether that user is the
 * session's own user, so it needs onCreate to have run first. bindData attaches the sticky header,
 * and onStart fills every view through bindProfileInfo, first swapping in the session's user
 * object when the profile is the viewer's own.
 */
package com.welmedor.android.guidebase.profile.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.fragment.BaseFragment;
import com.welmedor.android.guidebase.common.views.GuidebaseRatingBar;
import com.welmedor.android.guidebase.common.views.TypefaceButton;
import com.welmedor.android.guidebase.common.views.TypefaceTextView;
import com.welmedor.android.guidebase.common.views.sticky.header.StikkyHeaderBuilder;
import com.welmedor.android.guidebase.core.volley.prefs.CorePreferences;
import com.welmedor.android.guidebase.core.volley.usersession.UserSession;
import com.welmedor.android.guidebase.model.entities.UserType;
import com.welmedor.android.guidebase.model.entities.rest.profile.GuidebaseUser;
import com.welmedor.android.guidebase.model.entities.rest.profile.UserActivity;
import com.welmedor.android.guidebase.model.entities.rest.profile.UserLanguage;
import com.welmedor.android.guidebase.profile.activity.ProfileActivity;
import com.welmedor.android.guidebase.profile.animator.UserBaseHeaderAnimator;
import com.welmedor.android.guidebase.profile.animator.UserInfoHeaderAnimator;
import com.welmedor.android.guidebase.profile.edit.activity.EditProfileFullActivity;
import com.welmedor.android.guidebase.settings.verification.activity.VerificationActivity;
import com.welmedor.android.guidebase.welcome.activity.WelcomeUserActivity;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

public class ProfileInfoFragment extends AbstractProfileFragment {

    private ObservableScrollView mScrollView;
    private TypefaceTextView mUserNameTxtView;
    private GuidebaseRatingBar mRatingBar;
    private TypefaceTextView mRatingTxtView;
    private TypefaceTextView mAgeTxtView;
    private TypefaceTextView mPastBookingsTxtView;
    private TypefaceTextView mReplyRateTxtView;
    private TypefaceTextView mAboutTxtView;
    private TypefaceTextView mActivitiesTxtView;
    private TypefaceTextView mLanguagesTxtView;
    private TypefaceTextView mHomeTownTxtView;
    private TypefaceTextView mVerifiedTxt;
    private TypefaceTextView mVerifiedIcon;
    private LinearLayout mVerifyMeButton;
    private TypefaceTextView mCertificateTxtView;
    private TypefaceTextView mCertificateHeaderTxtView;
    private TypefaceTextView mEditProfileTextView;
    private TextView mActivitiesLabelTextView;
    private TextView mAboutHeaderTextView;

    /**
     * Puts the user in the arguments under KEY_GUIDEBASE_USER, so Android can hand it back to
     * onCreate after it recreates the fragment.
     */
    public static BaseFragment getInstance(@NonNull GuidebaseUser guideUser) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_GUIDEBASE_USER, guideUser);

        BaseFragment fragment = new ProfileInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_guide_profile_info;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Missing arguments, or a value that is not a GuidebaseUser, leave mGuidebaseUser
        // untouched instead of failing on a cast.
        if (args != null && args.containsKey(KEY_GUIDEBASE_USER)) {
            Serializable serializableExtra = args.getSerializable(KEY_GUIDEBASE_USER);
            if(serializableExtra instanceof GuidebaseUser){
                mGuidebaseUser = (GuidebaseUser) serializableExtra;
            }
        }
    }
    
    @Override
    public void bindUi(@NonNull final View layoutView) {
        mScrollView = (ObservableScrollView) layoutView.findViewById(R.id.observable_scroll_view);
        // This fragment receives the scroll events, which drive the header behaviour built in
        // bindData.
        mScrollView.setScrollViewCallbacks(this);
        // The header overlay starts fully transparent and the header's rating views are hidden.
        // Only the content rating views below are filled later.
        layoutView.findViewById(R.id.profile_header_overlay).setAlpha(0);
        layoutView.findViewById(R.id.profile_header_rating_bar).setVisibility(View.GONE);
        layoutView.findViewById(R.id.profile_header_rating_text).setVisibility(View.GONE);

        mUserNameTxtView = (TypefaceTextView) layoutView.findViewById(R.id.content_title);
        mUserNameTxtView.setOnClickListener(this);
        mRatingBar = (GuidebaseRatingBar) layoutView.findViewById(R.id.content_rating);
        // Placeholder value until bindProfileInfo sets the real rating in onStart.
        mRatingBar.setRating(0);
        mRatingTxtView = (TypefaceTextView) layoutView.findViewById(R.id.content_rating_text);
        mAgeTxtView = (TypefaceTextView) layoutView.findViewById(R.id.content_age);
        mPastBookingsTxtView = (TypefaceTextView) layoutView.findViewById(R.id.content_booking);
        mReplyRateTxtView = (TypefaceTextView) layoutView.findViewById(R.id.content_reply_rate);
        mAboutTxtView = (TypefaceTextView) layoutView.findViewById(R.id.content_about);
        mActivitiesTxtView = (TypefaceTextView) layoutView.findViewById(R.id.content_activities);
        mLanguagesTxtView = (TypefaceTextView) layoutView.findViewById(R.id.content_languages);
        mHomeTownTxtView = (TypefaceTextView) layoutView.findViewById(R.id.content_hometown);
        mVerifiedIcon = (TypefaceTextView) layoutView.findViewById(R.id.content_verified);
        mVerifiedTxt = (TypefaceTextView) layoutView.findViewById(R.id.content_verified_text);
        mVerifyMeButton = (LinearLayout) layoutView.findViewById(R.id.content_verify_me_button);
        mCertificateTxtView = (TypefaceTextView) layoutView.findViewById(R.id.content_certificate);
        mCertificateHeaderTxtView = (TypefaceTextView) layoutView.findViewById(R.id.content_certificate_header);
        mAboutHeaderTextView = (TextView) layoutView.findViewById(R.id.content_about_header);
        mVerifyMeButton.setOnClickListener(this);
        TypefaceButton mLogoutButton = (TypefaceButton) layoutView.findViewById(R.id.logout);
        mActivitiesLabelTextView = (TextView) layoutView.findViewById(R.id.content_activities_title);
        mEditProfileTextView = (TypefaceTextView) layoutView.findViewById(R.id.content_edit_profile);
        // Uses the user that onCreate restored. If the arguments held no user, the check gets
        // null.
        boolean isMyProfile = UserSession.getInstance().isMyProfile(mGuidebaseUser);
        if(isMyProfile) {
            mEditProfileTextView.setVisibility(View.VISIBLE);
            mEditProfileTextView.setOnClickListener(this);
            mLogoutButton.setVisibility(View.GONE);
            // Logout clears the stored backend access data and opens the welcome screen. The flags
            // empty the task's back stack, and finish() closes this host activity, so Back cannot
            // return to the profile.
            mLogoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CorePreferences.resetBackendAccessInformation(getActivity());
                    Intent intent = new Intent(getActivity(), WelcomeUserActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    getActivity().finish();
                }
            });

        } else {
            mEditProfileTextView.setVisibility(View.GONE);
            // For another user's profile the listeners are removed too, so these hidden views
            // react to nothing.
            mEditProfileTextView.setOnClickListener(null);
            mLogoutButton.setVisibility(View.GONE);
            mLogoutButton.setOnClickListener(null);
        }
    }

    @Override
    public void bindData() {
        // Inside ProfileActivity the header keeps a toolbar-high strip and uses
        // UserInfoHeaderAnimator. In any other host its minimum height is 0, so it can scroll away
        // completely, and UserBaseHeaderAnimator is used.
        final float headerDimSize = getResources().getDimension(R.dimen.toolbar_height);
        final boolean fromProfileActivity = getActivity() instanceof ProfileActivity;
        StikkyHeaderBuilder.stickTo(mScrollView)
                .setHeader(R.id.profile_user_header_view, (ViewGroup) getView())
                .minHeightHeader(!fromProfileActivity ? 0 : (int)headerDimSize)
                .animator(!fromProfileActivity ? new UserBaseHeaderAnimator() : new UserInfoHeaderAnimator()).build();
    }

    @Override
    public void onStart(){
        super.onStart();
        // For the viewer's own profile the session's user object replaces the one from the
        // arguments, so the screen shows the session's current data each time the fragment starts.
        if(UserSession.getInstance().isMyProfile(mGuidebaseUser)) {
            mGuidebaseUser = UserSession.getInstance().getGuidebaseUser();
        }

        bindProfileInfo(mGuidebaseUser);
    }

    public void bindProfileInfo(@NonNull GuidebaseUser data) {
        // Returns early when the fragment is detached, because getString and getResources below
        // need an attached activity.
        if(getActivity() == null){
            return;
        }

        // Joins first and last name with a space, e.g. "Ana" and "Lopez" give "Ana Lopez". The
        // result is used as the activity title and the header name.
        final String title = String.format("%s %s", data.getName(), data.getLastname());
        final boolean fromProfileActivity = getActivity() instanceof ProfileActivity;
        if(fromProfileActivity){
            setTitle(title);
        }

        // getType must match a UserType constant name once upper-cased with the US locale, or
        // valueOf throws IllegalArgumentException. Explorers get the "favourite" label and every
        // other type gets the "offered" label.
        UserType userType = UserType.valueOf(data.getType().toUpperCase(Locale.US));
        mActivitiesLabelTextView.setText(userType == UserType.EXPLORER ? getString(R.string.favourite_acitivites) : getString(R.string.offered_activities));

        mUserNameTxtView.setText(title);
        // A review value of 0 is shown as a full 5-star rating, and any other value is shown as it
        // is. This reads the field, not the data parameter.
        mRatingBar.setRating(mGuidebaseUser.getReviews() == 0 ? 5 : mGuidebaseUser.getReviews());
        mAboutHeaderTextView.setText(getString(R.string.about, mGuidebaseUser.getName() ));
        // The review count is wrapped in parentheses, e.g. 12 becomes "(12)".
        mRatingTxtView.setText(String.format("(%s)", String.valueOf(data.getReviewsNumber())));
        // An empty age uses INVISIBLE, which keeps the row's space. The formatted text is set
        // either way.
        mAgeTxtView.setVisibility(TextUtils.isEmpty(data.getAge()) ? View.INVISIBLE : View.VISIBLE);
        mAgeTxtView.setText(getString(R.string.years_old, data.getAge()));
        mPastBookingsTxtView.setText(String.format("%d", data.getBooking()));
        // The reply rate is a fraction turned into a whole percentage, e.g. 0.873 becomes
        // round(87.3) = 87 and is shown as "87%". A rate of exactly 0 is shown as "100%".
        mReplyRateTxtView.setText(String.format("%d%%", data.getReplyRate() == 0 ? 100 : Math.round(data.getReplyRate() * 100)));
        mAboutTxtView.setText(TextUtils.isEmpty(data.getAbout()) ? getString(R.string.empty_minus_char) : data.getAbout());
        // Certification and its header appear only for guides. An empty certification shows the
        // minus placeholder.
        if(userType == UserType.GUIDE) {
            mCertificateTxtView.setText(TextUtils.isEmpty(data.getCertification()) ? getString(R.string.empty_minus_char) : data.getCertification());
            mCertificateTxtView.setVisibility(View.VISIBLE);
            mCertificateHeaderTxtView.setVisibility(View.VISIBLE);
        }
        else
        {
            mCertificateTxtView.setVisibility(View.GONE);
            mCertificateHeaderTxtView.setVisibility(View.GONE);
        }

        // Shown as "Name, Country". When the hometown is null, the view keeps whatever text it
        // already had.
        if(data.getHometown() != null){
            mHomeTownTxtView.setText(String.format("%s, %s", data.getHometown().getName(), data.getHometown().getCountry()));
        }
        List<UserActivity> mActivities = data.getActivities();

        // Joins activity names with ", " and skips the separator before the first one. An empty
        // list gives an empty string, which shows the minus placeholder.
        StringBuilder sb = new StringBuilder();
        for(UserActivity s : mActivities) {
            if(sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(s.getName());
        }

        mActivitiesTxtView.setText(TextUtils.isEmpty(sb.toString()) ? getString(R.string.empty_minus_char) : sb.toString());
        List<UserLanguage> mLanguages = data.getLanguages();
        StringBuilder mLanguageSb = new StringBuilder();
        // Joins the languages the same way and appends the nat_lang string right after the default
        // language's name. For example, with English as the default and Spanish second, the result
        // is "English" + nat_lang + ", Spanish".
        for(UserLanguage language : mLanguages) {
            if(mLanguageSb.length() > 0) {
                mLanguageSb.append(", ");
            }
            mLanguageSb.append(language.getName());
            if(language.isDefault()){
                mLanguageSb.append(getString(R.string.nat_lang));
            }
        }
        mLanguagesTxtView.setText(TextUtils.isEmpty(mLanguageSb.toString()) ? getString(R.string.empty_minus_char) : mLanguageSb.toString());
        // A verified user gets the green verified icon and the guide type, or the generic
        // "verified" label when the guide type is empty. An unverified user gets the red cancel
        // icon and the short "not verified" label.
        if(data.isVerified()) {
            mVerifiedIcon.setText(R.string.icon_font_verified);
            mVerifiedIcon.setTextColor(getResources().getColor(R.color.iconfont_green_check));
            mVerifiedTxt.setText(TextUtils.isEmpty(data.getGuideType()) ? getString(R.string.verified) : data.getGuideType());
        } else {
            mVerifiedIcon.setText(R.string.icon_font_cancel);
            mVerifiedIcon.setTextColor(getResources().getColor(R.color.iconfont_error_red));
            mVerifiedTxt.setText(R.string.not_verified_short);
        }
        // The verify button appears only on the viewer's own profile and only while that user is
        // unverified. The verified check reads the field, not the data parameter.
        boolean isMyProfile = UserSession.getInstance().isMyProfile(data);
        if(isMyProfile) {
            mVerifyMeButton.setVisibility(mGuidebaseUser.isVerified() ? View.GONE : View.VISIBLE);
        } else {
            mVerifyMeButton.setVisibility(View.GONE);
        }
        
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The edit screen is started through the host activity's startActivityForResult with
        // KEY_REQUEST_EDIT_PROFILE, so the result goes to the activity. The null check avoids
        // building the intent without a user.
        if(v == mEditProfileTextView && mGuidebaseUser != null) {
            Intent intent = EditProfileFullActivity.getLaunchIntent(getActivity(), mGuidebaseUser);
            getActivity().startActivityForResult(intent, KEY_REQUEST_EDIT_PROFILE);
            getActivity().overridePendingTransition(R.anim.translate_left_in, R.anim.stay);
        } else if(v == mVerifyMeButton){
                Intent intent = new Intent(getActivity(), VerificationActivity.class);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.translate_left_in, R.anim.stay);
        }
    }
}

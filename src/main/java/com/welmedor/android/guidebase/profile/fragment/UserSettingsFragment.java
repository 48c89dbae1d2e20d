/*
 * Shows the settings list for a profile under a sticky header, driven by the GuidebaseUser passed
 * in the arguments and by the logged-in UserSession. getInstance and onCreate carry the user
 * through the argument bundle, and onStart swaps in the session's copy when the profile belongs to
 * the logged-in user. bindUi wires the list and hides the rating widgets. bindData records whether
 * the profile is the user's own and builds the adapter from that flag. Row taps act only when that
 * flag is true: they open edit, verification, notification, privacy, payment or help screens, or
 * log out after confirmation.
 */
package com.welmedor.android.guidebase.profile.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.fragment.BaseFragment;
import com.welmedor.android.guidebase.common.views.TypefaceTextView;
import com.welmedor.android.guidebase.common.views.sticky.header.StikkyHeaderBuilder;
import com.welmedor.android.guidebase.core.volley.prefs.CorePreferences;
import com.welmedor.android.guidebase.core.volley.usersession.UserSession;
import com.welmedor.android.guidebase.model.entities.rest.profile.GuidebaseUser;
import com.welmedor.android.guidebase.profile.activity.ProfileActivity;
import com.welmedor.android.guidebase.profile.adapter.UserSettingsAdapter;
import com.welmedor.android.guidebase.profile.animator.UserBaseHeaderAnimator;
import com.welmedor.android.guidebase.profile.animator.UserRatingHeaderAnimator;
import com.welmedor.android.guidebase.profile.edit.activity.EditProfileFullActivity;
import com.welmedor.android.guidebase.settings.notification.activity.NotificationCommunicationActivity;
import com.welmedor.android.guidebase.settings.payment.activity.PaymentSettingsActivity;
import com.welmedor.android.guidebase.settings.privacy.activity.PrivacySecuritySettingsActivity;
import com.welmedor.android.guidebase.settings.verification.activity.VerificationActivity;
import com.welmedor.android.guidebase.settings.verification.activity.VerificationOptionalActivity;
import com.welmedor.android.guidebase.urls.GuideBaseLinksHelper;
import com.welmedor.android.guidebase.welcome.activity.WelcomeUserActivity;

import java.io.Serializable;

public class UserSettingsFragment extends AbstractProfileFragment implements AdapterView.OnItemClickListener {

    private ListView mListView;
    /**
     * Set in bindData from the session check and read by onItemClick. It stays false until
     * bindData runs, so any tap before then is ignored.
     */
    private boolean mIsMyProfile;

    /**
     * Same argument contract as UserMoreFragment: the user travels under KEY_GUIDEBASE_USER so it
     * can be restored when the fragment is recreated.
     */
    public static BaseFragment getInstance(@NonNull GuidebaseUser guidebaseUser) {
        Bundle arg = new Bundle();
        arg.putSerializable(KEY_GUIDEBASE_USER, guidebaseUser);
        UserSettingsFragment fragment = new UserSettingsFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // A missing key or a wrong type leaves mGuidebaseUser as it was, and onStart and bindData
        // still pass it to isMyProfile.
        if (args != null && args.containsKey(KEY_GUIDEBASE_USER)) {
            Serializable serializable = args.getSerializable(KEY_GUIDEBASE_USER);
            if (serializable instanceof GuidebaseUser) {
                mGuidebaseUser = (GuidebaseUser) serializable;
            }
        }
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_guide_ratings;
    }

    @Override
    public void bindUi(@NonNull View layoutView) {
        final TypefaceTextView mEtButton = (TypefaceTextView) layoutView.findViewById(R.id.content_edit_profile);
        mEtButton.setVisibility(View.INVISIBLE);
        // Unlike UserMoreFragment, the click listener is always set here; onItemClick decides
        // whether a tap does anything.
        mListView = (ListView) layoutView.findViewById(R.id.ratings_listview);
        //set item click listener
        mListView.setOnItemClickListener(this);
        //Config Header
        layoutView.findViewById(R.id.profile_header_overlay).setAlpha(0.0f);
        layoutView.findViewById(R.id.profile_header_overlay).setVisibility(View.VISIBLE);
        layoutView.findViewById(R.id.profile_header_rating_bar).setVisibility(View.GONE);
        layoutView.findViewById(R.id.profile_header_rating_text).setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        //reload new data.
        if (UserSession.getInstance().isMyProfile(mGuidebaseUser)) {
            // The session's user replaces the argument copy before super.onStart(). Changes the
            // session holds since the arguments were written are therefore picked up each time the
            // fragment starts again.
            mGuidebaseUser = UserSession.getInstance().getGuidebaseUser();
        }
        super.onStart();
    }

    @Override
    public void bindData() {
        // Computed from whatever mGuidebaseUser holds at this moment, including a user swapped in
        // by onStart.
        mIsMyProfile = UserSession.getInstance().isMyProfile(mGuidebaseUser);
        //Set Tittle ActionBar
        final boolean fromProfileActivity = getActivity() instanceof ProfileActivity;
        // Same choice as in UserMoreFragment: settings title, toolbar-height minimum and rating
        // animator only inside ProfileActivity.
        setTitle(!fromProfileActivity ? R.string.empty_string : R.string.settings);

        final float headerDimSize = getResources().getDimension(R.dimen.toolbar_height);
        StikkyHeaderBuilder.stickTo(mListView)
                .setHeader(R.id.profile_user_header_view, (ViewGroup) getView())
                .minHeightHeader(!fromProfileActivity ? 0 : (int) headerDimSize)
                .animator(!fromProfileActivity ? new UserBaseHeaderAnimator() : new UserRatingHeaderAnimator())
                .build();

        if (mGuidebaseUser != null) {
            // The adapter receives mIsMyProfile, the same flag that gates onItemClick. With a null
            // user no adapter is set and the list stays empty.
            UserSettingsAdapter mAdapter = new UserSettingsAdapter(getActivity(), mIsMyProfile);
            mListView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        //current profile is mine
        //the logged in user can update his/her info only.
        if (mIsMyProfile) {
            // Positions 1 to 8 map to fixed actions, while position 0 and anything past 8 are
            // ignored. Every screen launch except help uses the slide-in transition with the
            // current screen staying in place.
            switch (i) {
                case 1: {
                    // Launched through the activity, so the result for KEY_REQUEST_EDIT_PROFILE
                    // goes to the host activity's onActivityResult and not to this fragment.
                    getActivity().startActivityForResult(EditProfileFullActivity.getLaunchIntent(getActivity(),
                            mGuidebaseUser), KEY_REQUEST_EDIT_PROFILE);
                    getActivity().overridePendingTransition(R.anim.translate_left_in, R.anim.stay);
                    break;
                }
                case 2: {
                    //mandatory process
                    getActivity().startActivity(new Intent(getActivity(), VerificationActivity.class));
                    getActivity().overridePendingTransition(R.anim.translate_left_in, R.anim.stay);
                    break;
                }
                case 3: {
                    //INFORMATION: the Verification Optional process requires the logged in user to be verified.
                    GuidebaseUser guidebaseUser = UserSession.getInstance().getGuidebaseUser();
                    // The check uses the logged-in session user, not mGuidebaseUser. A null or
                    // unverified session user gets an alert instead of the optional verification
                    // screen.
                    if (guidebaseUser != null && guidebaseUser.isVerified()) {
                        getActivity().startActivity(new Intent(getActivity(), VerificationOptionalActivity.class));
                        getActivity().overridePendingTransition(R.anim.translate_left_in, R.anim.stay);
                    } else {
                        showAlertDialog(getString(R.string.popup_settings_verify_yourself_first));
                    }
                    break;
                }
                case 4: {
                    Intent mNotificationIntent = new Intent(getActivity(), NotificationCommunicationActivity.class);
                    startActivity(mNotificationIntent);
                    getActivity().overridePendingTransition(R.anim.translate_left_in, R.anim.stay);
                    break;
                }
                case 5: {
                    Intent mPrivacyIntent = new Intent(getActivity(), PrivacySecuritySettingsActivity.class);
                    startActivity(mPrivacyIntent);
                    getActivity().overridePendingTransition(R.anim.translate_left_in, R.anim.stay);
                    break;
                }
                case 6: {
                    startActivity(new Intent(getActivity(), PaymentSettingsActivity.class));
                    getActivity().overridePendingTransition(R.anim.translate_left_in, R.anim.stay);
                    break;
                }
                case 7: {
                    // Help opens the URL from GuideBaseLinksHelper in whatever app handles
                    // ACTION_VIEW, with no custom transition.
                    String mHelpUrl = GuideBaseLinksHelper.getHelpAndContactUrl();
                    Intent mHelpIntent = new Intent(Intent.ACTION_VIEW);
                    mHelpIntent.setData(Uri.parse(mHelpUrl));
                    startActivity(mHelpIntent);
                    break;
                }
                case 8: {
                    handleLogoutBtnClick();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    private void handleLogoutBtnClick() {
        // Nothing is cleared until the user confirms in the dialog.
        showAlertDialogWOkBtn(R.string.logout_guidebase_popup_dialog, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Backend access data is reset first. WelcomeUserActivity then starts with
                // NEW_TASK plus CLEAR_TASK, which removes the earlier activities from the back
                // stack, and the current activity is finished.
                CorePreferences.resetBackendAccessInformation(getActivity());
                Intent intent = new Intent(getActivity(), WelcomeUserActivity.class);
                // flags to empty all previous activities
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                getActivity().finish();
            }
        });
    }
}

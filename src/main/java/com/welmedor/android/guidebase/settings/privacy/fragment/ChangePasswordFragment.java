/*
 * Lets a Facebook-linked user set a password, which is the step PrivacySecuritySettingsActivity
 * starts to disconnect from Facebook. The two password fields share one watcher that enables Save
 * only when both hold at least 6 characters and match. Save sends a password change request, and
 * this fragment is its listener. On success it closes the Facebook session, clears the stored
 * Facebook token, stores the returned backend token, reschedules the refresh alarm and fetches the
 * profile. A confirmation dialog then finishes the activity with RESULT_OK and a true "result"
 * extra. Back finishes with RESULT_CANCELED and a false extra.
 */
package com.welmedor.android.guidebase.settings.privacy.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.common.views.CobeMaterialEditText;
import com.welmedor.android.guidebase.common.views.TypefaceButton;
import com.welmedor.android.guidebase.common.views.TypefaceTextView;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.prefs.CorePreferences;
import com.welmedor.android.guidebase.core.volley.service.TokenRefreshManager;
import com.welmedor.android.guidebase.core.volley.usersession.UserSession;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.core.volley.utils.VolleyErrorHelper;
import com.welmedor.android.guidebase.model.entities.rest.AccessTokenResponseModel;
import com.welmedor.android.guidebase.model.entities.rest.profile.GuidebaseUser;
import com.welmedor.android.guidebase.settings.fragment.SettingsBaseFragment;
import com.facebook.Session;

/**
 * The class is its own ResponseListener, so onResponse and onError below receive only the password
 * change request's result.
 */
public class ChangePasswordFragment extends SettingsBaseFragment implements View.OnClickListener, ResponseListener<AccessTokenResponseModel> {

    private CobeMaterialEditText mPasswordTxtFirst;
    private CobeMaterialEditText mPasswordTxtSecond;
    private TypefaceButton mSaveButton;
    private TypefaceTextView mDescriptionTxt;

    public static ChangePasswordFragment newInstance() {
        return new ChangePasswordFragment();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // prepareUi attaches mTextWatcher, which is a field initializer and so is already set when
        // the view is created.
        prepareUi(view);
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prepareData();
    }

    @Override
    protected void prepareUi(@NonNull View layoutView) {
        mToolbarTitle = (TypefaceTextView)layoutView.findViewById(R.id.toolbar_title);
        mToolbarBackButton = (TypefaceButton)layoutView.findViewById(R.id.back);

        mToolbarTitle.setText(R.string.set_password);
        mToolbarBackButton.setOnClickListener(this);

        mDescriptionTxt = (TypefaceTextView)layoutView.findViewById(R.id.content_change_password_txt);
        mPasswordTxtFirst = (CobeMaterialEditText)layoutView.findViewById(R.id.content_change_password_first);
        mPasswordTxtSecond = (CobeMaterialEditText)layoutView.findViewById(R.id.content_change_password_second);
        mSaveButton = (TypefaceButton)layoutView.findViewById(R.id.content_change_password_save_btn);

        mDescriptionTxt.setText(R.string.enter_pasword_desc);
        mPasswordTxtFirst.addTextChangedListener(mTextWatcher);
        mPasswordTxtSecond.addTextChangedListener(mTextWatcher);
        // Save stays disabled until the watcher sees valid input in both fields.
        enableSaveButton(false);
    }

    @Override
    protected void prepareData() {

    }

    /**
     * Changes the colour (red when enabled, grey when not), the enabled flags and the listener
     * together; with no listener, clicks never reach onClick.
     */
    private void enableSaveButton(final boolean enable) {
        mSaveButton.setBackgroundColor(getResources().getColor(enable ? R.color.sunrise_red : R.color.silverChalice));
        mSaveButton.setEnabled(enable);
        mSaveButton.setClickable(enable);
        mSaveButton.setOnClickListener(enable ? this : null);
    }

    private void handleDisconnectFromFacebook(final String newPassword) {
        Ballista.getInstance(getActivity()).requestPasswordChange(newPassword, this);
        showProgressDialog();
    }

    /**
     * One watcher serves both fields and re-checks both texts after any edit, so the button state
     * always follows the current pair of values.
     */
    final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(final CharSequence charSequence, final int i, final int i2, final int i3) {

        }
        @Override
        public void onTextChanged(final CharSequence charSequence, final int i, final int i2, final int i3) {

        }
        @Override
        public void afterTextChanged(final Editable editable) {
            String mPassword = mPasswordTxtFirst.getText().toString();
            String mPasswordAgain = mPasswordTxtSecond.getText().toString();
            // For example "abc123" in both fields enables Save; "abc12" in both (5 characters) or
            // "abc123" and "abc124" keeps it disabled.
            if (!TextUtils.isEmpty(mPassword) && mPassword.length() >= 6 && !TextUtils.isEmpty(mPasswordAgain) &&
               mPasswordAgain.length() >= 6) {
                if (mPassword.equals(mPasswordAgain)) {
                    enableSaveButton(true);
                } else {
                    enableSaveButton(false);
                }
            } else {
                enableSaveButton(false);
            }
        }
    };

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.content_change_password_save_btn:
                // Only the first field is read because Save can only be clicked while the watcher
                // holds both fields equal.
                String mPassword = mPasswordTxtFirst.getText().toString();
                handleDisconnectFromFacebook(mPassword);
                break;
            case R.id.back:
                // PrivacySecuritySettingsActivity acts only on RESULT_OK, so going back leaves the
                // settings screen unchanged.
                Intent intent = new Intent();
                intent.putExtra("result", false);
                getActivity().setResult(Activity.RESULT_CANCELED, intent);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.stay, R.anim.translate_right_out);
                break;
            default:
                break;
        }
    }

    // This is callback from changePassword
    @Override
    public void onResponse(final AccessTokenResponseModel data) {
        // The progress dialog closes here, before the profile request, and requestUserInfo does
        // not show it again.
        dismissProgressDialog();
        // The response may arrive after the fragment has been detached; with no activity the
        // preference and session calls are skipped entirely.
        if (getActivity() != null) {
            Session session = Session.getActiveSession();
            if (session != null) {
                // The Facebook token is cleared both in the SDK's session cache and in the app's
                // own preferences.
                session.closeAndClearTokenInformation();
            }
            CorePreferences.setFacebookAccessToken(getActivity(), null);
            // The password change returns a new backend token; it is stored before its expiry is
            // read back to schedule the next refresh.
            CorePreferences.setBackendAccessInformation(getActivity(), data);
            long tokenExpire = CorePreferences.getBackendAccessTokenExpireInMillis(getActivity());
            TokenRefreshManager.updateNextRefreshTokenAlarm(getActivity(), tokenExpire);
            requestUserInfo();
        }
    }

    @Override
    public void onError(final Object error) {
        dismissProgressDialog();
        VolleyErrorHelper.handleErrorWithToast(error, getActivity());
    }

    private void requestUserInfo() {
        Ballista.getInstance(getActivity()).requestMyProfile(new ResponseListener<GuidebaseUser>() {
            @Override
            public void onResponse(final GuidebaseUser data) {
                // The profile is stored in UserSession even when the fragment is detached; only
                // the UI steps are skipped.
                UserSession.getInstance().login(data);
                if (getActivity() == null) return;
                dismissProgressDialog();
                // Finishing with RESULT_OK happens only when the user dismisses this dialog, and
                // that result is what makes the settings screen refresh.
                showAlertDialog(R.string.password_changed_popup_dialog, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int i) {
                        Intent intent = new Intent();
                        intent.putExtra("result", true);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.stay, R.anim.translate_right_out);
                    }
                });
            }

            @Override
            public void onError(final Object error) {
                // On failure here the new password and tokens are already stored, but the activity
                // stays open without a result.
                VolleyErrorHelper.handleErrorWithToast(error, getActivity());
                dismissProgressDialog();
            }
        });
    }
}

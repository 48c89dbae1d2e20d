/*
 * Shows the user's privacy settings: a switch for whether the profile is searchable, the Facebook
 * connection state, and a password form for normal accounts. Settings are fetched from the backend
 * when the activity is created and again whenever the host calls refresh. bindData then sets the
 * switch, the texts, the password form's visibility and mConnectionType. The Facebook button hands
 * mConnectionType to the host through the listener captured in onAttach, and the host decides what
 * to do. Switch changes are sent immediately and reverted on error. The password form is checked
 * as the user types, confirmed in a dialog, then sent, and the returned token is stored.
 */
package com.welmedor.android.guidebase.settings.privacy.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.common.views.CobeMaterialEditText;
import com.welmedor.android.guidebase.common.views.TypefaceButton;
import com.welmedor.android.guidebase.common.views.TypefaceTextView;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.prefs.CorePreferences;
import com.welmedor.android.guidebase.core.volley.service.TokenRefreshManager;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.core.volley.utils.VolleyErrorHelper;
import com.welmedor.android.guidebase.model.entities.rest.AccessTokenResponseModel;
import com.welmedor.android.guidebase.model.entities.rest.settings.policy.PrivacyPolicyData;
import com.welmedor.android.guidebase.settings.fragment.SettingsBaseFragment;
import com.welmedor.android.guidebase.settings.privacy.activity.PrivacySecuritySettingsActivity;
import com.welmedor.android.guidebase.settings.privacy.listener.PrivacySecurityFragmentListener;
import com.google.gson.JsonObject;

public class PrivacySecuritySettingsFragment extends SettingsBaseFragment implements View.OnClickListener {

    private TypefaceButton mSavePasswordButton;
    private TypefaceButton mConnectToFacebookButton;
    private SwitchCompat mSeoSwitchCompat;
    private CobeMaterialEditText mNewPasswordEditText;
    private CobeMaterialEditText mNewPasswordRepeatEditText;
    private View mChangePasswordContainer;
    /**
     * Set only when the host implements the interface and cleared on detach, so the Facebook
     * button does nothing without a host that implements it.
     */
    private PrivacySecurityFragmentListener mListener;
    private TextView mConnectionFacebookTitle;
    /**
     * Stays -1 until settings load with a non-empty connection type; the host ignores any value
     * other than its two constants.
     */
    private int mConnectionType = -1;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        if (activity != null && activity instanceof PrivacySecurityFragmentListener) {
            mListener = (PrivacySecurityFragmentListener)activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public static PrivacySecuritySettingsFragment newInstance() {
        return new PrivacySecuritySettingsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_privacy_security, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prepareUi(view);
    }

    @Override
    protected void prepareUi(@NonNull View layoutView) {
        mToolbarTitle = (TypefaceTextView)layoutView.findViewById(R.id.toolbar_title);
        mToolbarBackButton = (TypefaceButton)layoutView.findViewById(R.id.back);

        mToolbarTitle.setText(R.string.privacy_security_title);

        mChangePasswordContainer = layoutView.findViewById(R.id.content_privacy_change_password_root);
        // No click listener is set on this button here; it only gets one from
        // updateSubmitPasswordBtn once the fields are valid.
        mSavePasswordButton = (TypefaceButton)layoutView.findViewById(R.id.content_privacy_password_change_button);
        mConnectToFacebookButton = (TypefaceButton)layoutView.findViewById(R.id.content_privacy_connect_to_facebook_button);
        mConnectToFacebookButton.setOnClickListener(this);
        mSeoSwitchCompat = (SwitchCompat)layoutView.findViewById(R.id.content_privacy_switch_seo);
        // The whole row takes the click, and onClick toggles the switch itself.
        View mIsMyProfileSearchableSwitch = layoutView.findViewById(R.id.content_privacy_switch_seo_root);
        mIsMyProfileSearchableSwitch.setOnClickListener(this);

        mToolbarBackButton.setOnClickListener(this);

        // A single watcher is shared by both password fields, so an edit to either one re-checks
        // the pair.
        final TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int i, final int i2, final int i3) {

            }

            @Override
            public void onTextChanged(final CharSequence charSequence, final int i, final int i2, final int i3) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                updateSubmitPasswordBtn();
            }
        };

        mNewPasswordEditText = (CobeMaterialEditText)layoutView.findViewById(R.id.content_privacy_new_password_txt);
        mNewPasswordRepeatEditText = (CobeMaterialEditText)layoutView.findViewById(R.id.content_privacy_new_password_again_txt);

        mNewPasswordEditText.addTextChangedListener(textWatcher);
        mNewPasswordRepeatEditText.addTextChangedListener(textWatcher);

        mConnectionFacebookTitle = (TextView)layoutView.findViewById(R.id.content_privacy_connect_facebook_title);

    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prepareData();
    }

    /**
     * Called by the host activity after a Facebook connect and after the password screen returns
     * RESULT_OK, to rebind the connection state.
     */
    public void refresh() {
        prepareData();
    }

    @Override
    protected void prepareData() {
        getUserPrivacyPolicySettings();
    }

    private void getUserPrivacyPolicySettings() {
        // Errors are ignored, so the views keep whatever they last showed.
        ResponseListener<PrivacyPolicyData> responseListener = new ResponseListener<PrivacyPolicyData>() {
            @Override
            public void onResponse(final PrivacyPolicyData data) {
                // Skips binding when the fragment has been detached or the response has no body.
                if (getActivity() != null && data != null) {
                    bindData(data);
                }
            }

            @Override
            public void onError(final Object error) {

            }
        };

        Ballista.getInstance(getActivity()).getUserPrivacyPolicySettings(responseListener);
    }

    private void bindData(@NonNull final PrivacyPolicyData data) {
        // The switch is checked only when a profile section exists and its SEO status is true.
        mSeoSwitchCompat.setChecked(data.getProfile() != null && data.getProfile().getSeo().isStatus());
        // A missing connection section leaves type empty, and an empty or null type leaves the
        // connection views and mConnectionType unchanged.
        String type = "";
        if (data.getConnection() != null) {
            type = data.getConnection().getType();
        }

        if (!TextUtils.isEmpty(type)) {
            // Matched case-insensitively: "normal" or "NORMAL" show the password form and the
            // connect text. Any other non-empty type hides the form and sets the Facebook type.
            if (type.equalsIgnoreCase("normal")) {
                mConnectionFacebookTitle.setText(R.string.facebook_connection_msg);
                mChangePasswordContainer.setVisibility(View.VISIBLE);
                mConnectionType = PrivacySecuritySettingsActivity.CONNECTION_TYPE_NORMAL;
                mConnectToFacebookButton.setText(R.string.connect_to_fb);
            } else {
                mConnectionFacebookTitle.setText(R.string.facebook_disconnection_msg);
                mChangePasswordContainer.setVisibility(View.GONE);
                mConnectionType = PrivacySecuritySettingsActivity.CONNECTION_TYPE_FACEBOOK;
                mConnectToFacebookButton.setText(R.string.disconnect_from_fb);
            }
        }
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.content_privacy_switch_seo_root:
                // Toggling first means isChecked is the new value the user chose, and that value
                // is what gets sent.
                mSeoSwitchCompat.toggle();
                handleSeoSwitch(mSeoSwitchCompat.isChecked());
                break;
            case R.id.content_privacy_connect_to_facebook_button:
                handleFacebookConnectButton();
                break;
            case R.id.content_privacy_password_change_button:
                handleChangePasswordBtnClick();
                break;
            case R.id.back:
                // Finishes without setting a result.
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.stay, R.anim.translate_right_out);
                break;
            default:
                break;
        }
    }

    private void handleFacebookConnectButton() {
        if (mListener != null) {
            mListener.onConnectToFacebookButtonPressed(mConnectionType);
        }
    }

    /**
     * Sends {"policy-seo": isChecked}. Success needs no action because the switch already shows
     * the new value. On error the switch is set back to the opposite value. This does not trigger
     * a new request, because requests start only from the row's click.
     */
    private void handleSeoSwitch(final boolean isChecked) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("policy-seo", isChecked);
        Ballista.getInstance(getActivity()).setSecuritySettings(jsonObject, new ResponseListener<String>() {
            @Override
            public void onResponse(final String data) {

            }

            @Override
            public void onError(final Object error) {
                mSeoSwitchCompat.setChecked(!isChecked);
                VolleyErrorHelper.handleErrorWithToast(error, getActivity());
            }
        });
    }

    private void handleChangePasswordBtnClick() {
        // The password is sent only if the user confirms the dialog.
        showAlertDialogWSaveBtn(R.string.popup_change_guidebase_password, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                sendNewPasswordToBackend();
            }
        });
    }

    private void sendNewPasswordToBackend() {
        showProgressDialog();
        // Reading only the first field is enough because the button is enabled only while both
        // fields match.
        String newPassword = mNewPasswordEditText.getText().toString();
        Ballista.getInstance(getActivity()).requestPasswordChange(newPassword, new ResponseListener<AccessTokenResponseModel>() {
            @Override
            public void onResponse(final AccessTokenResponseModel data) {
                // The fragment may be detached by the time the response arrives, so it returns
                // before touching preferences or views.
                if (getActivity() == null) return;
                CorePreferences.setBackendAccessInformation(getActivity(), data);
                long tokenExpire = CorePreferences.getBackendAccessTokenExpireInMillis(getActivity());
                TokenRefreshManager.updateNextRefreshTokenAlarm(getActivity(), tokenExpire);

                dismissProgressDialog();
                // Save is turned off after success so the same password is not sent again; the
                // next edit to either field runs updateSubmitPasswordBtn, which can enable it
                // again.
                mSavePasswordButton.setEnabled(false);
                mSavePasswordButton.setOnClickListener(null);
                mSavePasswordButton.setBackgroundColor(getResources().getColor(R.color.silverChalice));
                showAlertDialog(getString(R.string.password_changed_popup_dialog));
            }

            @Override
            public void onError(final Object error) {
                VolleyErrorHelper.handleErrorWithToast(error, getActivity());
                dismissProgressDialog();
            }
        });
    }

    /**
     * Enables Save, with a listener and the red colour, only when both fields hold at least 6
     * characters and are equal. For example "secret1" in both enables it, while "secret1" and
     * "secret2", or "short" in both, leave it grey with no listener.
     */
    private void updateSubmitPasswordBtn() {
        String newPassword = mNewPasswordEditText.getText().toString();
        String retypeNewPassword = mNewPasswordRepeatEditText.getText().toString();

        if (!TextUtils.isEmpty(newPassword) && !TextUtils.isEmpty(retypeNewPassword) && newPassword.length() >= 6 &&
            retypeNewPassword.length() >= 6 && TextUtils.equals(newPassword, retypeNewPassword)) {
            mSavePasswordButton.setEnabled(true);
            mSavePasswordButton.setOnClickListener(this);
            mSavePasswordButton.setBackgroundColor(getResources().getColor(R.color.sunrise_red));

        } else {
            mSavePasswordButton.setEnabled(false);
            mSavePasswordButton.setOnClickListener(null);
            mSavePasswordButton.setBackgroundColor(getResources().getColor(R.color.silverChalice));
        }
    }

}

/*
 * Shows and edits the current user's notification settings: three switches for booking push,
 * booking email and chat push, plus email and phone fields with their own submit buttons.
 * prepareUi binds views in onViewCreated, and then onActivityCreated fetches the settings through
 * Ballista. The fragment is the ResponseListener for that fetch and for every update it sends, so
 * each reply flows through onResponse into bindData. Each switch tap toggles the switch locally
 * and sends a JSON object holding only the changed key. The submit buttons stay disabled and grey
 * until their field has text, and bindData reads that disabled state to decide whether to
 * overwrite a field with the server value.
 */
package com.welmedor.android.guidebase.settings.notification.fragment;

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
import android.widget.Button;
import android.widget.TextView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.common.utils.StringUtils;
import com.welmedor.android.guidebase.common.views.CobeMaterialEditText;
import com.welmedor.android.guidebase.common.views.TypefaceButton;
import com.welmedor.android.guidebase.common.views.TypefaceTextView;
import com.welmedor.android.guidebase.common.views.spannables.InputObject;
import com.welmedor.android.guidebase.common.views.spannables.SpanClickListener;
import com.welmedor.android.guidebase.common.views.spannables.SpannableClickTextUtils;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.usersession.UserSession;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.core.volley.utils.VolleyErrorHelper;
import com.welmedor.android.guidebase.model.entities.UserType;
import com.welmedor.android.guidebase.model.entities.rest.BaseBackendStatusResponse;
import com.welmedor.android.guidebase.model.entities.rest.settings.policy.UserNotificationsSettings;
import com.welmedor.android.guidebase.settings.fragment.SettingsBaseFragment;
import com.google.gson.JsonObject;

/**
 * Serves as the single click listener for the back button, the switch rows and the submit buttons,
 * and as the listener for the settings fetch and setting updates.
 */
public class NotificationCommunicationFragment extends SettingsBaseFragment implements View.OnClickListener, ResponseListener<UserNotificationsSettings>
{
    /**
     * Header above the booking switches; its wording depends on whether the signed-in user is a
     * guide.
     */
    private TextView mBookingRelatedNotificationsHeaderTextView;

    /**
     * The switches only show state; taps land on their surrounding row views, and onClick toggles
     * the matching switch by hand.
     */
    private SwitchCompat mPushNotifSwitchCompat;
    private SwitchCompat mEmailSwitchCompat;
    private SwitchCompat mReceivePushNewMsgCompat;
    /**
     * Holds a clickable resend-verification text when the server reports the email as unverified,
     * and is hidden otherwise.
     */
    private TextView mResendEmailTextView;

    /**
     * Phone field; its save button below becomes enabled only while the field holds text.
     */
    private CobeMaterialEditText mPhoneNumberEditText;
    private TypefaceButton mSavePhoneNumberButton;

    /**
     * Email field; mSubmitEmailBtn becomes enabled only while this field holds text.
     */
    private CobeMaterialEditText mResendVerificationEditText;
    private Button mSubmitEmailBtn;

    public static NotificationCommunicationFragment newInstance()
    {
        return new NotificationCommunicationFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_notification_communication, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        prepareUi(view);
    }

    @Override
    protected void prepareUi(@NonNull View layoutView)
    {
        mToolbarTitle = (TypefaceTextView) layoutView.findViewById(R.id.toolbar_title);
        mToolbarTitle.setText(R.string.notifications);

        mToolbarBackButton = (TypefaceButton) layoutView.findViewById(R.id.back);
        mToolbarBackButton.setOnClickListener(this);

        mBookingRelatedNotificationsHeaderTextView = (TextView) layoutView.findViewById(R.id.booking_related_notifications_description);
        // Any user type other than GUIDE, including null, gets the offers wording.
        UserType user = UserSession.getInstance().getCurrentUserType();
        if (user == UserType.GUIDE)
        {
            mBookingRelatedNotificationsHeaderTextView.setText(R.string.notification_settings_guide);
        }
        else
        {
            mBookingRelatedNotificationsHeaderTextView.setText(R.string.notification_settings_offers);
        }

        //e-mail
        mResendVerificationEditText = (CobeMaterialEditText) layoutView.findViewById(R.id.notification_settings_mail_edit_text);

        //phone
        mPhoneNumberEditText = (CobeMaterialEditText) layoutView.findViewById(R.id.notification_settings_phone_edit_text);
        mSavePhoneNumberButton = (TypefaceButton) layoutView.findViewById(R.id.notification_settings_phone_save_button);

        mSubmitEmailBtn = (Button) layoutView.findViewById(R.id.content_verification_mail_submit);

        // Click listeners go on the row containers, not on the SwitchCompat views, so programmatic
        // setChecked in bindData never triggers an update request.
        View mPushNotificationSwitch = layoutView.findViewById(R.id.notification_settings_push_notif_switch);
        mPushNotificationSwitch.setOnClickListener(this);
        View mEmailSwitch = layoutView.findViewById(R.id.notification_settings_push_mail_switch);
        mEmailSwitch.setOnClickListener(this);
        View mReceivePushForNewMessagesSwitch = layoutView.findViewById(R.id.notification_settings_push_chat_msg_switch);
        mReceivePushForNewMessagesSwitch.setOnClickListener(this);

        mPushNotifSwitchCompat = (SwitchCompat) layoutView.findViewById(R.id.notification_settings_push_notif_switchview);
        mEmailSwitchCompat = (SwitchCompat) layoutView.findViewById(R.id.notification_settings_push_mail_switchview);
        mReceivePushNewMsgCompat = (SwitchCompat) layoutView.findViewById(R.id.notification_settings_push_chat_msg_switchview);
        mResendEmailTextView = (TextView) layoutView.findViewById(R.id.content_verification_email_header_resend);

        // Attaches the text watchers and starts both submit buttons disabled; a button only gets
        // this fragment as click listener once its field has text.
        setChildViewsEnabled(true);
    }

    private void setChildViewsEnabled(boolean enable)
    {
        setEditMailEnabled(enable);
        setPhoneNumberEnabled(enable);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Fetching here runs after prepareUi in onViewCreated, so every view bindData touches is
        // already bound when the reply arrives.
        prepareData();
    }

    @Override
    protected void prepareData()
    {
        getUserNotificationsSettings();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.back:
            {
                // Finishing the host activity closes the whole settings screen; the override swaps
                // in the slide-right exit animation.
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.stay, R.anim.translate_right_out);
                break;
            }

            case R.id.notification_settings_push_notif_switch:
            {
                // Toggling first means isChecked already holds the new position that is sent to
                // the server.
                mPushNotifSwitchCompat.toggle();
                handleNotificationSettingsChange(view, mPushNotifSwitchCompat.isChecked());
                break;
            }

            case R.id.notification_settings_push_mail_switch:
            {
                mEmailSwitchCompat.toggle();
                handleNotificationSettingsChange(view, mEmailSwitchCompat.isChecked());
                break;
            }

            case R.id.notification_settings_push_chat_msg_switch:
            {
                mReceivePushNewMsgCompat.toggle();
                handleNotificationSettingsChange(view, mReceivePushNewMsgCompat.isChecked());
                break;
            }

            // Only this submit path checks the email format; the mail-button and phone-save paths
            // send the field text as typed.
            case R.id.content_verification_mail_submit:
            {
                hideKeyboard();
                handleSubmitMailBtnClick();
                break;
            }

            case R.id.notification_settings_mail_button:
            {
                hideKeyboard();
                // For these ids the boolean is ignored; handleNotificationSettingsChange reads the
                // field text instead.
                handleNotificationSettingsChange(view, false);
                break;
            }

            case R.id.notification_settings_phone_save_button:
            {
                hideKeyboard();
                handleNotificationSettingsChange(view, false);
                break;
            }
        }
    }

    private void handleSubmitMailBtnClick()
    {
        String email = mResendVerificationEditText.getText().toString();
        // An invalid address does nothing: no request is sent, no message is shown, and the button
        // stays enabled.
        if (StringUtils.isTypeOfEmail(email))
        {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("email", email);

            showProgressDialog();
            // Disabling the button and dropping its listener blocks a second submit while the
            // request is pending, and also makes bindData refill the field with the server's
            // email.
            mSubmitEmailBtn.setEnabled(false);
            mSubmitEmailBtn.setOnClickListener(null);
            mSubmitEmailBtn.setBackgroundColor(getResources().getColor(R.color.silverChalice));
            Ballista.getInstance(getActivity()).sendUserNotificationSetting(jsonObject, this);
        }
    }

    /**
     * Builds a one-key JSON body chosen by view id; for example, turning chat push on sends
     * {"chat-push": true}. An id not listed still sends an empty object.
     */
    private void handleNotificationSettingsChange(View view, boolean isChecked)
    {
        JsonObject jsonObject = new JsonObject();

        switch (view.getId())
        {
            case R.id.notification_settings_push_notif_switch:
            {
                jsonObject.addProperty("booking-push", isChecked);
                break;
            }

            case R.id.notification_settings_push_mail_switch:
            {
                jsonObject.addProperty("booking-email", isChecked);
                break;
            }

            case R.id.notification_settings_push_chat_msg_switch:
            {
                jsonObject.addProperty("chat-push", isChecked);
                break;
            }

            case R.id.notification_settings_mail_button:
            {
                // Same disabling as the email submit path, so bindData later refills the email
                // field from the reply.
                mSubmitEmailBtn.setEnabled(false);
                mSubmitEmailBtn.setOnClickListener(null);
                mSubmitEmailBtn.setBackgroundColor(getResources().getColor(R.color.silverChalice));
                String mEmail = mResendVerificationEditText.getText().toString();
                jsonObject.addProperty("email", mEmail);
                break;
            }

            case R.id.notification_settings_phone_save_button:
            {
                // Disabling the save button lets bindData overwrite the phone field with the
                // server value when the reply comes back.
                mSavePhoneNumberButton.setEnabled(false);
                mSavePhoneNumberButton.setOnClickListener(null);
                mSavePhoneNumberButton.setBackgroundColor(getResources().getColor(R.color.silverChalice));
                String mPhone = mPhoneNumberEditText.getText().toString();
                jsonObject.addProperty("phone", mPhone);
                break;
            }
        }

        showProgressDialog();
        Ballista.getInstance(getActivity()).sendUserNotificationSetting(jsonObject, this);
    }

    private void getUserNotificationsSettings()
    {
        // The result comes back through this fragment's onResponse or onError.
        Ballista.getInstance(getActivity()).getUserNotificationsSettings(this);
    }

    private void setEditMailEnabled(boolean enable)
    {
        TextWatcher textWatcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Any non-empty text, even spaces, enables the button in red with this fragment as
                // listener; an empty field turns it grey and drops the listener.
                boolean enabled = !TextUtils.isEmpty(editable.toString());
                mSubmitEmailBtn.setEnabled(enabled);
                mSubmitEmailBtn.setOnClickListener(enabled ? NotificationCommunicationFragment.this : null);
                mSubmitEmailBtn.setBackgroundColor(getResources().getColor(enabled ? R.color.sunrise_red : R.color.silverChalice));
            }
        };

        // Guards against the email field not yet being bound.
        if (mResendVerificationEditText != null)
        {
            mResendVerificationEditText.setEnabled(enable);
            mResendVerificationEditText.setOnClickListener(enable ? this : null);

            if (enable)
            {
                mResendVerificationEditText.addTextChangedListener(textWatcher);
            }
            else
            {
                mResendVerificationEditText.removeTextChangedListener(textWatcher);
                mResendVerificationEditText.clearFocus();
            }
        }

        // Whatever the value of enable, the button starts disabled and grey; only a later text
        // change enables it.
        mSubmitEmailBtn.setEnabled(false);
        mSubmitEmailBtn.setOnClickListener(null);
        mSubmitEmailBtn.setBackgroundColor(getResources().getColor(R.color.silverChalice));
    }

    private void setPhoneNumberEnabled(boolean enable)
    {
        TextWatcher textWatcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Same rule as the email watcher: any non-empty text enables save, and an empty
                // field disables it.
                boolean enabled = !TextUtils.isEmpty(editable.toString());
                mSavePhoneNumberButton.setEnabled(enabled);
                mSavePhoneNumberButton.setOnClickListener(enabled ? NotificationCommunicationFragment.this : null);
                mSavePhoneNumberButton.setBackgroundColor(getResources().getColor(enabled ? R.color.sunrise_red : R.color.silverChalice));
            }
        };

        if (mPhoneNumberEditText != null)
        {
            mPhoneNumberEditText.setEnabled(enable);
            mPhoneNumberEditText.setOnClickListener(enable ? this : null);

            if (enable)
            {
                mPhoneNumberEditText.addTextChangedListener(textWatcher);
            }
            else
            {
                mPhoneNumberEditText.removeTextChangedListener(textWatcher);
                mPhoneNumberEditText.clearFocus();
            }
        }

        // Starting disabled is also the state bindData reads as "not being edited", so the first
        // server reply fills the phone field.
        mSavePhoneNumberButton.setEnabled(false);
        mSavePhoneNumberButton.setOnClickListener(null);
        mSavePhoneNumberButton.setBackgroundColor(getResources().getColor(R.color.silverChalice));
    }

    @Override
    public void onResponse(UserNotificationsSettings data)
    {
        // Every reply, including replies to updates, rebinds the full screen from the returned
        // settings; a null body or a fragment without an activity skips binding.
        dismissProgressDialog();

        if (getActivity() != null && data != null)
        {
            bindData(data);
        }
    }

    /**
     * Refreshes every view from the server copy. A text field is overwritten only when its submit
     * button is disabled, so non-empty text the user is still editing survives a reply to a switch
     * change.
     */
    private void bindData(@NonNull UserNotificationsSettings data)
    {
        //e-mail resend email
        if (data.getEmail() != null && !data.getEmail().isStatus())
        {
            SpannableClickTextUtils.createResendEmailText(getActivity(), new SpanClickListener()
            {
                @Override
                public void onTextClick(InputObject inputObject)
                {
                    showProgressDialog();
                    Ballista.getInstance(getActivity()).resendVerificationEmail(new ResponseListener<BaseBackendStatusResponse>()
                    {
                        @Override
                        public void onResponse(BaseBackendStatusResponse data)
                        {
                            // The success path returns early when the fragment has no activity, so
                            // neither the dialog call nor the alert runs.
                            if (getActivity() == null) return;
                            dismissProgressDialog();
                            showAlertDialog(R.string.verification_information_resend_partI);
                        }

                        @Override
                        public void onError(Object error)
                        {
                            dismissProgressDialog();
                            VolleyErrorHelper.handleErrorWithToast(error, getActivity());
                        }
                    });
                }
            }, mResendEmailTextView);
        }
        else
        {
            mResendEmailTextView.setVisibility(View.GONE);
        }

        //phone number if not in editable mode
        if (!mSavePhoneNumberButton.isEnabled())
        {
            // setText fires the phone watcher, which would enable save for any non-empty number,
            // so the button is forced back to disabled right after.
            mPhoneNumberEditText.setText(data.getPhone() != null ? data.getPhone().getData() : "");
            mSavePhoneNumberButton.setEnabled(false);
            mSavePhoneNumberButton.setOnClickListener(null);
            mSavePhoneNumberButton.setBackgroundColor(getResources().getColor(R.color.silverChalice));
        }

        //email submit button if not in editable mode
        if (!mSubmitEmailBtn.isEnabled())
        {
            // Same reset as for the phone field: the watcher reacts to setText, so the submit
            // button is disabled again afterwards.
            mResendVerificationEditText.setText(data.getEmail() != null ? data.getEmail().getData() : "");
            mSubmitEmailBtn.setEnabled(false);
            mSubmitEmailBtn.setOnClickListener(null);
            mSubmitEmailBtn.setBackgroundColor(getResources().getColor(R.color.silverChalice));
        }

        // A missing booking or chat block leaves its switches unchecked.
        mPushNotifSwitchCompat.setChecked(data.getBooking() != null && data.getBooking().getPush().isStatus());
        mEmailSwitchCompat.setChecked(data.getBooking() != null && data.getBooking().getEmail().isStatus());
        mReceivePushNewMsgCompat.setChecked(data.getChat() != null && data.getChat().getPush().isStatus());

        // Clearing focus after the text updates leaves neither field in an editing state.
        mPhoneNumberEditText.clearFocus();
        mResendVerificationEditText.clearFocus();
    }

    @Override
    public void onError(Object error)
    {
        // Handles failures of both the initial fetch and every update; nothing is rebound, so the
        // views keep their local state, including a switch toggled before the failed request.
        dismissProgressDialog();
        VolleyErrorHelper.handleErrorWithToast(error, getActivity());
    }
}

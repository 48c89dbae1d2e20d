/*
 * Collects an email address for password recovery, checks its format while the user types and when
 * the field loses focus, and sends the request through Ballista. The submit button gets its click
 * listener only once the text passes StringUtils.isTypeOfEmail, and the keyboard's next or done
 * action goes through the same submit path. On success the attached RecoverPasswordListener is
 * told to show the confirmation; on error a warning appears under the field. Views are looked up
 * once in prepareUi and shared by the watcher, the validation and the callbacks.
 */
package com.welmedor.android.guidebase.login.recoverpassword.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.fragment.BaseFragment;
import com.welmedor.android.guidebase.common.utils.StringUtils;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.login.recoverpassword.listener.RecoverPasswordListener;
import com.welmedor.android.guidebase.model.entities.rest.RequestPasswordResponse;

/**
 * @see com.welmedor.android.guidebase.login.recoverpassword.activity.RecoverPasswordActivity
 */
public class RecoverPasswordFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Holds the host activity if it implements the listener, otherwise null; it is cleared in
     * onDetach, so late network callbacks skip it.
     */
    private RecoverPasswordListener mListener;

    private EditText mEmailEditText;
    private TextView mEmailImage;
    private TextView mWarningText;
    private Button mSubmitBtn;

    public static BaseFragment newInstance() {
        return new RecoverPasswordFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof RecoverPasswordListener) {
            mListener = (RecoverPasswordListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recover_password, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prepareUi(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Forces the soft keyboard to show for the whole window while this fragment's activity is
        // up.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    protected void prepareUi(@NonNull View layoutView) {
        TextView mBackBtn = (TextView) layoutView.findViewById(R.id.back);
        mBackBtn.setOnClickListener(this);

        mWarningText = (TextView) layoutView.findViewById(R.id.content_warning_txt);
        // INVISIBLE keeps the view laid out, so showing it later does not shift the form.
        mWarningText.setVisibility(View.INVISIBLE);

        mEmailImage = (TextView) layoutView.findViewById(R.id.email_image);
        mEmailEditText = (EditText) layoutView.findViewById(R.id.content_email);
        mEmailEditText.setOnFocusChangeListener(this);

        // No click listener is set here; refreshSubmitButtonStates attaches one only after the
        // text becomes a valid email, so the button ignores taps until then.
        mSubmitBtn = (Button) layoutView.findViewById(R.id.submit);

        mEmailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Not used
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the previous verdict and re-evaluates the button, so the check
                // icon reappears only after submit or focus loss.
                mWarningText.setVisibility(View.INVISIBLE);
                mEmailImage.setVisibility(View.INVISIBLE);
                refreshSubmitButtonStates();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Not used
            }
        });

        mEmailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                    handleNextBtnClick();
                }
                // Returning false leaves the action unconsumed, so the keyboard's default handling
                // for next or done still runs after the submit attempt.
                return false;
            }
        });
    }

    @Override
    protected void prepareData() {

    }

    private void handleNextBtnClick() {
        // Validation also updates the icon and warning, so an invalid address gives feedback
        // without sending a request.
        boolean emailValid = validateEmailAddressEditText();
        if (emailValid) {
            String email = mEmailEditText.getText().toString();
            showProgressDialog();

            Ballista.getInstance(getActivity())
                    .requestPasswordRecovery(
                            email,
                            new ResponseListener<RequestPasswordResponse>() {
                                @Override
                                public void onResponse(RequestPasswordResponse data) {
                                    hideProgress();
                                    hideKeyboard();
                                    // If the fragment was detached while the request was in
                                    // flight, the listener is null and no confirmation is shown.
                                    if (mListener != null) {
                                        mListener.onRecoverPasswordSent();
                                    }
                                }

                                @Override
                                public void onError(Object error) {
                                    hideProgress();
                                    // Overwrites the warning text; later format failures reveal
                                    // this same text, because validation only toggles visibility.
                                    mWarningText.setText(R.string.invalid_email_warning);
                                    mWarningText.setVisibility(View.VISIBLE);
                                }
                            });
        }
    }

    private void hideProgress() {
        dismissProgressDialog();
    }

    /**
     * Returns true only when StringUtils.isTypeOfEmail accepts the current text, and in both cases
     * shows a cross or check icon with a matching color and sets the warning's visibility.
     */
    private boolean validateEmailAddressEditText() {
        boolean valid = false;
        String email = mEmailEditText.getText().toString();

        if (!StringUtils.isTypeOfEmail(email)) {
            mEmailImage.setText(R.string.icon_font_cancel);
            mEmailImage.setTextColor(getResources().getColor(R.color.iconfont_error_red));
            mEmailImage.setVisibility(View.VISIBLE);
            mWarningText.setVisibility(View.VISIBLE);
        } else {
            mEmailImage.setText(R.string.icon_font_check);
            mEmailImage.setTextColor(getResources().getColor(R.color.iconfont_ok_green));
            mEmailImage.setVisibility(View.VISIBLE);
            mWarningText.setVisibility(View.INVISIBLE);
            valid = true;
        }

        return valid;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back:
                // Back closes the activity directly instead of going through the listener, with
                // the same slide animation the activity uses.
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;

            case R.id.submit:
                handleNextBtnClick();
                break;

            default:
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Leaving the field runs the full validation, so the icon and warning appear without
        // pressing submit.
        if (v == mEmailEditText && !hasFocus) {
            validateEmailAddressEditText();
        }
    }

    private void refreshSubmitButtonStates() {
        String email = mEmailEditText.getText().toString();

        // Invalid text greys the button and removes its listener; valid text colors it and routes
        // clicks to the submit case of onClick.
        if (!StringUtils.isTypeOfEmail(email)) {
            mSubmitBtn.setBackgroundColor(getResources().getColor(R.color.silverChalice));
            mSubmitBtn.setOnClickListener(null);
        } else {
            mSubmitBtn.setBackgroundColor(getResources().getColor(R.color.sunrise_red));
            mSubmitBtn.setOnClickListener(this);
        }
    }
}

/*
 * Runs the first registration step, where the user enters an email and a password. The email is
 * checked with StringUtils and the password must be at least six characters; status icons beside
 * each field show the result. The Next button belongs to the hosting activity, so the fragment
 * takes it over only while it is visible. The button turns red and clickable only when both inputs
 * pass. A valid submit asks the backend whether the email is taken, then hands the credentials to
 * the flow listener and moves on through the navigation listener.
 */
package com.welmedor.android.guidebase.register.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.fragment.BaseFragment;
import com.welmedor.android.guidebase.common.utils.StringUtils;
import com.welmedor.android.guidebase.common.utils.Toaster;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.model.entities.UserType;
import com.welmedor.android.guidebase.model.entities.rest.BaseBackendStatusResponse;
import com.welmedor.android.guidebase.register.interfaces.OnUserRegistrationFlowListener;
import com.welmedor.android.guidebase.register.interfaces.OnUserRegistrationNavigationListener;

import java.io.Serializable;

public class RegisterFirstStepFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Bundle key for the user type passed in through newInstance.
     */
    private static final String KEY_USER_TYPE = "key_user_type";

    private Button mActivityNextBtn;
    private EditText mEmailEditText;
    private TextView mEmailImage;
    private EditText mPasswordEditText;
    private TextView mPasswordImage;
    private UserType mUserType;
    private OnUserRegistrationNavigationListener mOnUserRegistrationNavigationListener;
    /**
     * Both listeners are set from the activity in onAttach and stay null if it does not implement
     * them, in which case their callbacks are skipped.
     */
    private OnUserRegistrationFlowListener mUserRegistrationFlowListener;

    public static BaseFragment newInstance(@NonNull UserType userType) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_USER_TYPE, userType);

        RegisterFirstStepFragment fragment = new RegisterFirstStepFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof OnUserRegistrationFlowListener){
            mUserRegistrationFlowListener = (OnUserRegistrationFlowListener) activity;
        }

        if (activity instanceof OnUserRegistrationNavigationListener){
            mOnUserRegistrationNavigationListener = (OnUserRegistrationNavigationListener) activity;
        }

        Bundle args = getArguments();
        if (args != null){
            handleBundleArgs(args);
        }
    }

    private void handleBundleArgs(@NonNull Bundle args) {
        // mUserType stays null when the key is missing or holds something other than a UserType.
        if (args.containsKey(KEY_USER_TYPE)){
            Serializable serializable = args.getSerializable(KEY_USER_TYPE);
            if (serializable instanceof UserType){
                mUserType = (UserType) serializable;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_register_first_step, container, false);
        prepareUi(parentView);
        return parentView;
    }

    @Override
    protected void prepareData() {

    }

    @Override
    protected void prepareUi(@NonNull View layoutView) {
        mEmailEditText = (EditText) layoutView.findViewById(R.id.content_email);
        mPasswordEditText = (EditText) layoutView.findViewById(R.id.content_password);

        mEmailEditText.setOnFocusChangeListener(this);
        mPasswordEditText.setOnFocusChangeListener(this);

        mEmailImage = (TextView) layoutView.findViewById(R.id.email_image);
        mPasswordImage = (TextView) layoutView.findViewById(R.id.password_image);

        // Pressing Next or Done on the email keyboard shows the email status icon but does not
        // submit. Returning false leaves the default editor action, such as moving focus, in
        // place.
        mEmailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId == EditorInfo.IME_ACTION_NEXT) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    validateEmailAddressEditText();
                }
                return false;
            }
        });

        mEmailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Hides the status icon while the user types, so an old check or error mark is not
                // shown for edited text.
                mEmailImage.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recolours and re-arms or disarms the activity's Next button after every edit.
                refreshSubmitButtonStates();
            }
        });

        mPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Runs both validators so both icons update, then submits only when the same
                    // rule as refreshSubmitButtonStates holds. An email that passes plus "12345"
                    // stays on the page; "123456" submits.
                    if ((actionId == EditorInfo.IME_ACTION_NEXT) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                        validateEmailAddressEditText();
                        validatePasswordEditText();
                        if (StringUtils.isTypeOfEmail(mEmailEditText.getText().toString()) &&
                                !TextUtils.isEmpty(mPasswordEditText.getText().toString()) &&
                                (mPasswordEditText.getText().toString().length() >= 6)) {
                            handleNextBtnClick();
                        }
                    }
                    return false;
                }
            });

            mPasswordEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    mPasswordImage.setVisibility(View.INVISIBLE);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    refreshSubmitButtonStates();
                }
            }
        );
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The Next button is shared through the activity, so it is bound here each time this page
        // becomes visible. The refresh that follows may remove the listener again if the inputs
        // are not yet valid.
        if (isVisibleToUser){
            mActivityNextBtn = (Button) getActivity().findViewById(R.id.next);
            mActivityNextBtn.setOnClickListener(this);
            showKeyboard();
            refreshSubmitButtonStates();
        } else if (mActivityNextBtn != null){
            // Detaches from the shared button when hidden, so clicks no longer reach this page.
            mActivityNextBtn.setOnClickListener(null);
        }
    }

    /**
     * Validates again before any request so both icons reflect the submitted values. Nothing is
     * sent unless both pass.
     */
    private void handleNextBtnClick() {
        final boolean emailTest = validateEmailAddressEditText();
        final boolean passTest = validatePasswordEditText();
        if (emailTest && passTest) {
            final String email = mEmailEditText.getText().toString();

            showProgressDialog();
            // The user type from the arguments is sent along with the email for the availability
            // check.
            Ballista.getInstance(getActivity()).requestEmailTakenCheck(email, mUserType, new ResponseListener<BaseBackendStatusResponse>() {
                @Override public void onResponse(BaseBackendStatusResponse data) {
                    // Any successful response is taken to mean the email is free. Credentials go
                    // to the flow listener first, then navigation moves to the next step.
                    dismissProgressDialog();

                    if (mUserRegistrationFlowListener != null) {
                        mUserRegistrationFlowListener.onUserFirstStepRegistration(
                                mEmailEditText.getText().toString(),
                                mPasswordEditText.getText().toString()
                        );
                    }

                    if (mOnUserRegistrationNavigationListener != null){
                        mOnUserRegistrationNavigationListener.onNextBtnClick();
                    }
                }

                @Override public void onError(Object errorResponse) {
                    // Every error response, whatever its cause, shows the "email already exists"
                    // message and closes the progress dialog.
                    Toaster.doToast(getActivity(), R.string.email_already_exists);
                    dismissProgressDialog();
                }
            });
        }
    }

    /**
     * Sets the email icon to a green check or a red error mark, makes it visible, and returns
     * whether StringUtils accepts the text as an email.
     */
    private boolean validateEmailAddressEditText() {
        boolean isEmailValidated = false;
        String emailAddressText = mEmailEditText.getText().toString();

        if (!StringUtils.isTypeOfEmail(emailAddressText)) {
            mEmailImage.setText(R.string.icon_font_error);
            mEmailImage.setTextColor(getResources().getColor(R.color.iconfont_error_red));
            mEmailImage.setVisibility(View.VISIBLE);
        } else {
            mEmailImage.setText(R.string.icon_font_check);
            mEmailImage.setTextColor(getResources().getColor(R.color.iconfont_ok_green));
            mEmailImage.setVisibility(View.VISIBLE);
            isEmailValidated = true;
        }
        return isEmailValidated;
    }

    /**
     * A password passes only at six or more characters, so "abc12" fails and "abc123" passes. The
     * empty check is covered by the length test as well.
     */
    private boolean validatePasswordEditText() {
        boolean isPasswordValidated = false;
        String passowrdText = mPasswordEditText.getText().toString();

        if (!TextUtils.isEmpty(passowrdText) && (passowrdText.length() >= 6)) {
            mPasswordImage.setText(R.string.icon_font_check);
            mPasswordImage.setTextColor(getResources().getColor(R.color.iconfont_ok_green));
            mPasswordImage.setVisibility(View.VISIBLE);

            isPasswordValidated = true;
        } else {
            mPasswordImage.setText(R.string.icon_font_error);
            mPasswordImage.setTextColor(getResources().getColor(R.color.iconfont_error_red));
            mPasswordImage.setVisibility(View.VISIBLE);
        }
        return isPasswordValidated;
    }

    @Override
    public void onClick(View v) {
        // Only the activity's Next button triggers a submit here.
        if (v == mActivityNextBtn){
            handleNextBtnClick();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v == mEmailEditText){
            if (!hasFocus){
                validateEmailAddressEditText();
            }
        } else if (v == mPasswordEditText){
            if (!hasFocus){
                validatePasswordEditText();
            }
        }
    }

    /**
     * Does nothing until the activity's button has been found in setUserVisibleHint. The button is
     * not disabled; invalid input instead turns it grey and removes its click listener, so tapping
     * it does nothing.
     */
    private void refreshSubmitButtonStates(){
        if (mActivityNextBtn != null){
            String emailText = mEmailEditText.getText().toString();
            String passwordText = mPasswordEditText.getText().toString();

            if (StringUtils.isTypeOfEmail(emailText) && !TextUtils.isEmpty(passwordText) && (passwordText.length() >= 6)) {
                mActivityNextBtn.setBackgroundColor(getResources().getColor(R.color.sunrise_red));
                mActivityNextBtn.setOnClickListener(this);
            } else {
                mActivityNextBtn.setBackgroundColor(getResources().getColor(R.color.silverChalice));
                mActivityNextBtn.setOnClickListener(null);
            }
        }
    }
}

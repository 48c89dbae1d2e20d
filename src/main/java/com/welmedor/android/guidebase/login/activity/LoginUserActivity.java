/*
 * Runs e-mail login in two backend steps behind one progress dialog. A click on the login button
 * checks the input, then asks Ballista for tokens. On success the tokens are saved and the user's
 * profile is requested. Only when that also succeeds is the session opened and the main screen
 * started. Every callback branch that ends the flow dismisses the dialog. Each error is shown as a
 * toast, except status 428, which opens the warning screen.
 */
package com.welmedor.android.guidebase.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.activity.BaseActivity;
import com.welmedor.android.guidebase.common.utils.StringUtils;
import com.welmedor.android.guidebase.common.utils.Toaster;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.prefs.CorePreferences;
import com.welmedor.android.guidebase.core.volley.usersession.UserSession;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.core.volley.utils.VolleyErrorHelper;
import com.welmedor.android.guidebase.login.recoverpassword.activity.RecoverPasswordActivity;
import com.welmedor.android.guidebase.main.activity.MainNavigationActivity;
import com.welmedor.android.guidebase.model.entities.rest.AccessTokenResponseModel;
import com.welmedor.android.guidebase.model.entities.rest.Currency;
import com.welmedor.android.guidebase.model.entities.rest.profile.GuidebaseUser;

/**
 * E-mail and password login. An account that only knows Facebook (HTTP 428) is sent to
 * {@link LoginFacebookWarningActivity}.
 */
public class LoginUserActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEmailEditText;
    private EditText mPasswordEditText;
    private Button mLoginBtn;
    private TextView mForgotPasswordBtn;
    private TextView mBackBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_user);

        mEmailEditText = (EditText) findViewById(R.id.content_email);
        mPasswordEditText = (EditText) findViewById(R.id.content_password);

        mLoginBtn = (Button) findViewById(R.id.login);
        mLoginBtn.setOnClickListener(this);

        mForgotPasswordBtn = (TextView) findViewById(R.id.forgot_password);
        mForgotPasswordBtn.setOnClickListener(this);

        mBackBtn = (TextView) findViewById(R.id.back);
        mBackBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mLoginBtn) {
            handleLoginBtnClick();
        } else if (v == mForgotPasswordBtn) {
            startActivity(new Intent(this, RecoverPasswordActivity.class));
            // Forward navigation slides in from the right; onBackPressed uses the opposite pair of
            // animations.
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        } else if (v == mBackBtn) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    private void handleLoginBtnClick() {
        String email = mEmailEditText.getText().toString();
        String password = mPasswordEditText.getText().toString();
        // Input is rejected locally, with no request, when the e-mail fails
        // StringUtils.isTypeOfEmail or the password is empty. Both cases show the same message.
        // The password is not trimmed, so a password of only spaces passes.
        if (!StringUtils.isTypeOfEmail(email) || TextUtils.isEmpty(password)) {
            Toaster.doToast(this, R.string.invalid_email_warning);
            return;
        }

        hideKeyboard();
        showProgressDialog();
        Ballista.getInstance(this).loginUser(email, password, new ResponseListener<AccessTokenResponseModel>() {
            @Override
            public void onResponse(AccessTokenResponseModel data) {
                // Tokens are stored first, then the profile call is made. The progress dialog
                // stays up across both steps.
                CorePreferences.setBackendAccessInformation(LoginUserActivity.this, data);
                requestUserInfo();
            }

            @Override
            public void onError(Object error) {
                dismissProgressDialog();

                if (error instanceof VolleyError) {
                    VolleyError volleyError = (VolleyError) error;
                    // networkResponse is null for errors that have no HTTP reply, such as
                    // timeouts, so it is checked before the status code is read.
                    if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 428) {
                        startActivity(new Intent(LoginUserActivity.this, LoginFacebookWarningActivity.class));
                        overridePendingTransition(R.anim.translate_down_in, R.anim.stay);
                        // Returns before the generic handler, so no toast appears on top of the
                        // warning screen.
                        return;
                    }
                }
                VolleyErrorHelper.handleErrorWithToast(error, LoginUserActivity.this);
            }
        });
    }

    private void requestUserInfo() {
        Ballista.getInstance(this).requestMyProfile(new ResponseListener<GuidebaseUser>() {
            @Override
            public void onResponse(GuidebaseUser data) {
                dismissProgressDialog();
                UserSession.getInstance().login(data);

                // Only the id comes from the profile. The name fields are set to empty strings
                // rather than left null.
                Currency currency = new Currency();
                currency.setCharName("");
                currency.setShortName("");
                currency.setName("");
                currency.setId(data.getCurrency());
                CorePreferences.saveDefaultCurrency(LoginUserActivity.this, currency);

                Intent intent = new Intent(LoginUserActivity.this, MainNavigationActivity.class);
                // NEW_TASK together with CLEAR_TASK empties the task, so pressing back on the main
                // screen does not lead back to the login screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(Object error) {
                // On failure the user stays on this screen, and the tokens saved in the first step
                // remain stored.
                VolleyErrorHelper.handleErrorWithToast(error, LoginUserActivity.this);
                dismissProgressDialog();
            }
        });
    }
}

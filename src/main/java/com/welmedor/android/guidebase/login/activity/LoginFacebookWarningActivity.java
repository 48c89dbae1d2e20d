/*
 * Signs the user in through Facebook and then into the backend. A button click opens a Facebook
 * session with this activity as its status callback. Once the session is open, its token is sent
 * to the backend, and the returned access information and the Facebook token are stored. The
 * user's profile is then fetched; on success it goes into UserSession, a default currency is
 * saved, and the main navigation screen replaces the task. The progress dialog stays up across
 * both requests and is dismissed on each of their outcomes.
 */
package com.welmedor.android.guidebase.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.activity.BaseActivity;
import com.welmedor.android.guidebase.common.utils.FacebookUtils;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.prefs.CorePreferences;
import com.welmedor.android.guidebase.core.volley.usersession.UserSession;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.core.volley.utils.VolleyErrorHelper;
import com.welmedor.android.guidebase.main.activity.MainNavigationActivity;
import com.welmedor.android.guidebase.model.entities.rest.AccessTokenResponseModel;
import com.welmedor.android.guidebase.model.entities.rest.Currency;
import com.welmedor.android.guidebase.model.entities.rest.profile.GuidebaseUser;
import com.facebook.Session;
import com.facebook.SessionState;

import java.util.List;

public class LoginFacebookWarningActivity extends BaseActivity implements View.OnClickListener, Session.StatusCallback {

    /**
     * Read once when the class loads and requested only when a session that has not been opened
     * yet is opened for reading.
     */
    private static final List<String> PERMISSIONS = FacebookUtils.getPermissionsList();

    private Button mLoginFacebookBtn;
    private TextView mCloseBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_login_warning);

        mLoginFacebookBtn = (Button) findViewById(R.id.facebook_login);
        mLoginFacebookBtn.setOnClickListener(this);

        mCloseBtn = (TextView) findViewById(R.id.close);
        mCloseBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mLoginFacebookBtn) {
            handleFacebookBtnClick();
        } else if (v == mCloseBtn) {
            finishActivity();
        }
    }

    /**
     * Back closes the screen the same way as the close view, with the slide-down animation.
     */
    @Override
    public void onBackPressed() {
        finishActivity();
    }

    private void handleFacebookBtnClick() {
        Session session = Session.getActiveSession();
        // Without an active session, a new one is created and made active, with this activity
        // attached as its status callback.
        if (session == null) {
            session = new Session(this);
            session.addCallback(this);
            Session.setActiveSession(session);
        }

        // A session that is neither opened nor closed has not been opened yet, so it is opened for
        // reading with the permission list; an opened or closed session goes through
        // openActiveSession instead, with login UI allowed and no permission list.
        if (!session.isOpened() && !session.isClosed()) {
            session.openForRead(new Session.OpenRequest(this).setCallback(this)
                    .setPermissions(PERMISSIONS));
        } else {
            Session.openActiveSession(this, true, this);
        }
    }

    @Override
    public void call(Session session, SessionState sessionState, Exception e) {
        // Only an opened session continues; other state changes and the exception argument are
        // ignored.
        if (session.isOpened()) {
            final String accessToken = session.getAccessToken();
            tryLoginToBackendWithFacebook(accessToken);
        }
    }

    private void tryLoginToBackendWithFacebook(@NonNull final String accessToken) {
        showProgressDialog();
        Ballista.getInstance(this).loginUserWithFacebook(accessToken, new ResponseListener<AccessTokenResponseModel>() {

            @Override
            public void onResponse(AccessTokenResponseModel data) {
                CorePreferences.setBackendAccessInformation(LoginFacebookWarningActivity.this, data);
                CorePreferences.setFacebookAccessToken(LoginFacebookWarningActivity.this, accessToken);
                requestUserInfo();
            }

            @Override
            public void onError(Object error) {
                dismissProgressDialog();

                if (error instanceof VolleyError) {
                    VolleyError volleyError = (VolleyError) error;
                    if (volleyError.networkResponse != null) {
                        // A 403 ends here with only the dialog dismissed and no toast.
                        if (volleyError.networkResponse.statusCode == 403) {
                            return;
                        } else if (volleyError.networkResponse.statusCode == 428) {
                            // Sign out of Facebook and continue with the email login
                            Session session = Session.getActiveSession();
                            if (session != null) {
                                session.closeAndClearTokenInformation();
                            }
                            // The stored Facebook token is cleared as well, and this activity is
                            // not finished, so it stays under the email screen.
                            CorePreferences.setFacebookAccessToken(LoginFacebookWarningActivity.this, null);
                            Intent intent = new Intent(LoginFacebookWarningActivity.this, LoginEmailWarningActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.translate_down_in, R.anim.stay);
                            return;
                        }
                    }
                }
                // Any other failure, including an error that is not a VolleyError, is shown as a
                // toast.
                VolleyErrorHelper.handleErrorWithToast(error, LoginFacebookWarningActivity.this);
            }
        });
    }

    private void requestUserInfo() {
        Ballista.getInstance(this).requestMyProfile(new ResponseListener<GuidebaseUser>() {

            @Override
            public void onResponse(GuidebaseUser data) {
                dismissProgressDialog();
                UserSession.getInstance().login(data);

                // The saved default currency carries the profile's currency id, and its name
                // fields are empty strings.
                Currency currency = new Currency();
                currency.setCharName("");
                currency.setShortName("");
                currency.setName("");
                currency.setId(data.getCurrency());
                CorePreferences.saveDefaultCurrency(LoginFacebookWarningActivity.this, currency);

                Intent intent = new Intent(LoginFacebookWarningActivity.this, MainNavigationActivity.class);
                // NEW_TASK with CLEAR_TASK removes this and any earlier activities from the task,
                // so back from the main screen does not return to login.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(Object error) {
                VolleyErrorHelper.handleErrorWithToast(error, LoginFacebookWarningActivity.this);
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Session.getActiveSession() != null) {
            // Hands the result of the Facebook login UI to the session so it can finish opening
            // and report through call.
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        if (Session.getActiveSession() != null) {
            // Detaches this activity from the shared active session so it is not called back after
            // it is destroyed.
            Session.getActiveSession().removeCallback(this);
        }
        super.onDestroy();
    }

    private void finishActivity() {
        finish();
        overridePendingTransition(R.anim.stay, R.anim.translate_down_out);
    }

}

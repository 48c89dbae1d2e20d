/*
 * Hosts the privacy and security settings screen and carries out the Facebook actions that its
 * fragment requests through PrivacySecurityFragmentListener. For a normal account it opens a
 * Facebook session. When the session callback reports it open, the Facebook access token is sent
 * to the backend, the returned backend token is stored, its refresh alarm is rescheduled, the
 * fragment reloads, and the user profile is fetched before the progress dialog closes. For a
 * Facebook account it starts ChangePasswordActivity with request code 474, and a RESULT_OK return
 * reloads the fragment. Every activity result is also forwarded to the active Facebook Session so
 * its login flow can finish.
 */
package com.welmedor.android.guidebase.settings.privacy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.activity.BaseActivity;
import com.welmedor.android.guidebase.common.utils.FacebookUtils;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.prefs.CorePreferences;
import com.welmedor.android.guidebase.core.volley.service.TokenRefreshManager;
import com.welmedor.android.guidebase.core.volley.usersession.UserSession;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.core.volley.utils.VolleyErrorHelper;
import com.welmedor.android.guidebase.model.entities.rest.AccessTokenResponseModel;
import com.welmedor.android.guidebase.model.entities.rest.profile.GuidebaseUser;
import com.welmedor.android.guidebase.settings.privacy.fragment.PrivacySecuritySettingsFragment;
import com.welmedor.android.guidebase.settings.privacy.listener.PrivacySecurityFragmentListener;
import com.facebook.Session;
import com.facebook.SessionState;

import java.util.List;

public class PrivacySecuritySettingsActivity extends BaseActivity implements Session.StatusCallback, PrivacySecurityFragmentListener {

    /**
     * These values match what the fragment sends as its connection type; its initial -1 matches
     * neither and falls to the default case.
     */
    public static final int CONNECTION_TYPE_NORMAL = 1;
    public static final int CONNECTION_TYPE_FACEBOOK = 2;

    /**
     * Built once when the class loads and used only by the openForRead path in
     * handleFacebookBtnClick.
     */
    private static final List<String> PERMISSIONS = FacebookUtils.getPermissionsList();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        // On recreation the fragment manager restores the fragment under the same tag, so adding
        // it again would stack a second copy; the tag is also how later callbacks find it to call
        // refresh.
        if (savedInstanceState == null) {
            replaceFragment(R.id.fragment_container, PrivacySecuritySettingsFragment.newInstance(), "PrivacySecuritySettingsFragment");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.stay, R.anim.translate_right_out);
    }

    @Override
    protected void onDestroy() {
        // The active Session is static and outlives this activity, so the callback registered in
        // handleFacebookBtnClick is removed here to stop it calling into a destroyed activity.
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().removeCallback(this);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 474 is the request code used to start ChangePasswordActivity
        if (requestCode == 474 && resultCode == Activity.RESULT_OK) {
            // Refreshing reloads the privacy settings from the backend, so the connection text and
            // button reflect the account after the password was set.
            Fragment mFragment = getSupportFragmentManager().findFragmentByTag("PrivacySecuritySettingsFragment");
            if (mFragment != null && mFragment instanceof PrivacySecuritySettingsFragment) {
                ((PrivacySecuritySettingsFragment)mFragment).refresh();
            }
        }

        // Runs for every request code, including 474, because the Facebook login screen reports
        // its result through this activity and the Session needs it to finish opening.
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * Creates and registers a session with this activity as callback when none exists. A session
     * that is neither opened nor closed, such as a fresh one, is opened for reading with
     * PERMISSIONS. In every other state the SDK is asked to open an active session with login UI
     * allowed, without passing PERMISSIONS.
     */
    private void handleFacebookBtnClick() {
        Session session = Session.getActiveSession();
        if (session == null) {
            session = new Session(this);
            session.addCallback(this);
            Session.setActiveSession(session);
        }
        if (!session.isOpened() && !session.isClosed()) {
            session.openForRead(new Session.OpenRequest(this).setCallback(this).setPermissions(PERMISSIONS));
        } else {
            Session.openActiveSession(this, true, this);
        }
    }

    @Override
    public void call(final Session session, final SessionState sessionState, final Exception e) {
        // Any state in which the session counts as open starts a backend connect; closing, failing
        // states and the exception argument are ignored.
        if (session.isOpened()) {
            String accessToken = session.getAccessToken();
            handleFacebookConnect(accessToken);
        }
    }

    private void handleFacebookConnect(final String accessToken) {
        // The dialog stays up across both requests: it is dismissed on a login error here, or in
        // either callback of requestUserInfo.
        showProgressDialog();
        Ballista.getInstance(this).requestFacebookLogin(accessToken, new ResponseListener<AccessTokenResponseModel>() {
            @Override
            public void onResponse(final AccessTokenResponseModel data) {
                // The new backend token is stored first because the expiry used for the refresh
                // alarm is read back from the preferences.
                CorePreferences.setBackendAccessInformation(PrivacySecuritySettingsActivity.this, data);
                long tokenExpire = CorePreferences.getBackendAccessTokenExpireInMillis(PrivacySecuritySettingsActivity.this);
                TokenRefreshManager.updateNextRefreshTokenAlarm(PrivacySecuritySettingsActivity.this, tokenExpire);

                Fragment mFragment = getSupportFragmentManager().findFragmentByTag("PrivacySecuritySettingsFragment");
                if (mFragment != null && mFragment instanceof PrivacySecuritySettingsFragment) {
                    ((PrivacySecuritySettingsFragment)mFragment).refresh();
                }

                requestUserInfo();
            }

            @Override
            public void onError(final Object error) {
                VolleyErrorHelper.handleErrorWithToast(error, PrivacySecuritySettingsActivity.this);
                dismissProgressDialog();
            }
        });
    }

    /**
     * Loads the profile into UserSession after a successful connect and closes the progress dialog
     * whether or not the request succeeds.
     */
    private void requestUserInfo() {
        Ballista.getInstance(this).requestMyProfile(new ResponseListener<GuidebaseUser>() {
            @Override
            public void onResponse(final GuidebaseUser data) {
                UserSession.getInstance().login(data);
                dismissProgressDialog();
            }

            @Override
            public void onError(final Object error) {
                VolleyErrorHelper.handleErrorWithToast(error, PrivacySecuritySettingsActivity.this);
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void onConnectToFacebookButtonPressed(final int connectionType) {
        // The fragment passes its mConnectionType, so a click before its settings load sends -1
        // and nothing happens.
        switch (connectionType) {
            case CONNECTION_TYPE_NORMAL:
                handleFacebookBtnClick();
                break;

            case CONNECTION_TYPE_FACEBOOK:
                handleDisconnectFromFacebook();
                break;
            default:
                break;
        }
    }

    private void handleDisconnectFromFacebook() {
        // Uses the same request code 474 that onActivityResult checks to refresh the fragment.
        Intent intent = new Intent(this, ChangePasswordActivity.class);
        startActivityForResult(intent, 474);
    }

}

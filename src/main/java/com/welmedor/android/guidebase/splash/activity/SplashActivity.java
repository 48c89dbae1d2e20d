package com.welmedor.android.guidebase.splash.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.activity.BaseActivity;
import com.welmedor.android.guidebase.common.utils.Logger;
import com.welmedor.android.guidebase.common.utils.ServicesUtils;
import com.welmedor.android.guidebase.common.views.SystemUiHider;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.prefs.CorePreferences;
import com.welmedor.android.guidebase.core.volley.service.TokenRefreshManager;
import com.welmedor.android.guidebase.core.volley.usersession.UserSession;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.core.volley.utils.VolleyErrorHelper;
import com.welmedor.android.guidebase.main.activity.MainNavigationActivity;
import com.welmedor.android.guidebase.model.entities.rest.AccessTokenResponseModel;
import com.welmedor.android.guidebase.model.entities.rest.profile.GuidebaseUser;
import com.welmedor.android.guidebase.settings.gcm.TokenRegistrationIntentService;
import com.welmedor.android.guidebase.welcome.activity.WelcomeUserActivity;

/**
 * Full-screen splash activity that hides the system UI, waits a minimum duration
 * and then opens either the main navigation or the welcome screen depending on the
 * stored backend session.
 */
public class SplashActivity extends BaseActivity {
    /**
     * Only the navigation bar is requested hidden. These flags are handed to
     * SystemUiHider.getInstance when the hider is built.
     */
    private static final int HIDER_FLAGS = SystemUiHider.FLAG_HIDE_NAVIGATION;
    /**
     * The instance of the {@link SystemUiHider} for this activity.
     */
    private SystemUiHider mSystemUiHider;
    private SplashHandler mSplashHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        setupSystemUiHider();
    }

    private void setupSystemUiHider() {
        // The handler must exist before scheduling below and before onStop/onRestart use it. Its
        // start time is taken here, at creation.
        mSplashHandler = new SplashHandler(this);

        // Set up an instance of SystemUiHider to control the system UI for
        // this activity.
        View anchorView = findViewById(R.id.ui_hider_anchor);
        mSystemUiHider = SystemUiHider.getInstance(this, anchorView, HIDER_FLAGS);
        // setup() runs before hide() in onPostCreate, which relies on the hider already being
        // configured.
        mSystemUiHider.setup();

        // Open the next activity once the minimum splash duration has passed.
        mSplashHandler.scheduleNextActivityOpening(this);
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (mSystemUiHider != null) {
            mSystemUiHider.hide();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // We cancel the Message if the activity is stopped (app is closing / or the activity is navigating to other activity)
        mSplashHandler.cancelNextActivityOpening();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop removed the pending message, so it is posted again here. Without this the splash
        // would stay on screen after returning to it.
        mSplashHandler.scheduleNextActivityOpening(this);
    }

    /**
     * An empty refresh token goes straight to the welcome screen with no network request.
     */
    private static void updateBackendAccessToken(@NonNull final Activity context) {
        String refreshToken = CorePreferences.getBackendRefreshToken(context);
        if (TextUtils.isEmpty(refreshToken)) {
            Logger.doLog("Current backend accessToken is empty, wont update token");
            context.startActivity(new Intent(context, WelcomeUserActivity.class));
            context.finish();
        } else {
            Ballista.getInstance(context).requestRefreshToken(refreshToken, new ResponseListener<AccessTokenResponseModel>() {
                @Override
                public void onResponse(AccessTokenResponseModel data) {
                    // The new token data must be stored first, because the expiry read for the
                    // alarm comes from preferences.
                    CorePreferences.setBackendAccessInformation(context, data);

                    //The next alarm depends on the new token expiration time (read from the updated preferences)
                    long tokenExpire = CorePreferences.getBackendAccessTokenExpireInMillis(context);
                    TokenRefreshManager.updateNextRefreshTokenAlarm(context, tokenExpire);

                    // The profile is requested only after the refreshed token has been stored.
                    requestUserProfile(context);
                }

                @Override
                public void onError(Object error) {
                    String errorMessage = VolleyErrorHelper.getMessage(error, context);
                    Logger.doLog(errorMessage);

                    // A failed refresh clears the stored access information, so the welcome screen
                    // starts with no session.
                    CorePreferences.resetBackendAccessInformation(context);

                    Intent nextActivityIntent = new Intent(context, WelcomeUserActivity.class);
                    context.startActivity(nextActivityIntent);
                    context.finish();
                }
            });
        }
    }

    private static void requestUserProfile(@NonNull final Activity activity) {
        Ballista.getInstance(activity).requestMyProfile(new ResponseListener<GuidebaseUser>() {
            @Override
            public void onResponse(GuidebaseUser data) {
                //Login.
                UserSession.getInstance().login(data);
                // Push registration runs after the session login and before the main screen opens.
                registerTokenForPushNotifications(activity);

                Intent nextActivityIntent = new Intent(activity, MainNavigationActivity.class);
                activity.startActivity(nextActivityIntent);
                activity.finish();
            }

            @Override
            public void onError(Object error) {
                //Since isLogged is based in the User Session, we need to assure that, if an error in the request occurs
                //Force the logout and do everything well (no inconsistencies)
                CorePreferences.resetBackendAccessInformation(activity);
                // Preferences are cleared before the session logout, so both agree that no one is
                // logged in.
                UserSession.getInstance().logout(activity);

                String errorMessage = VolleyErrorHelper.getMessage(error, activity);
                Logger.doLog(errorMessage);

                Intent nextActivityIntent = new Intent(activity, WelcomeUserActivity.class);
                activity.startActivity(nextActivityIntent);
                activity.finish();
            }
        });
    }

    private static void registerTokenForPushNotifications(@NonNull final Activity activity) {
        boolean canRegisterTokenForPushNotifications = ServicesUtils.areServicesConnected(activity);
        // Registration is skipped silently when ServicesUtils reports the services as not
        // connected.
        if (canRegisterTokenForPushNotifications) {
            Intent intent = new Intent(activity, TokenRegistrationIntentService.class);
            activity.startService(intent);
        }
    }

    /**
     * A static nested class does not hold the outer activity implicitly. The activity is passed in
     * explicitly instead.
     */
    private static class SplashHandler extends Handler {

        /**
         * This is the only message code handled, posted and removed by this handler.
         */
        static final int NEXT_ACTIVITY_MSG = 64;
        /**
         * Elapsed time is measured from handler creation, not from each schedule call. After a
         * restart, only the remaining time is waited.
         */
        private final long startTime = System.currentTimeMillis();
        public final Activity mActivity;
        private long splashMinimumDurationMilliseconds;

        public SplashHandler(@NonNull Activity activity) {
            mActivity = activity;
        }

        public void scheduleNextActivityOpening(@Nullable Context context) {
            // The minimum comes from a resource, with 2000 ms used when no context is given.
            splashMinimumDurationMilliseconds = context != null ? context.getResources().getInteger(R.integer.splash_minimum_duration_milliseconds) : 2000;

            long currentTime = System.currentTimeMillis();
            long splashDuration = currentTime - startTime;

            // This clamps the delay at zero. With a 2000 ms minimum, 500 ms elapsed gives a 1500
            // ms delay, and 2500 ms elapsed gives 0.
            long delayMillis = Math.max(0, splashMinimumDurationMilliseconds - splashDuration);

            sendEmptyMessageDelayed(NEXT_ACTIVITY_MSG, delayMillis);
        }

        public void cancelNextActivityOpening() {
            removeMessages(NEXT_ACTIVITY_MSG);
        }

        @Override
        public void handleMessage(Message msg) {
            // Any other message code is ignored.
            if (msg.what == NEXT_ACTIVITY_MSG) {
                long tokenExpireTime = CorePreferences.getBackendAccessTokenExpireInMillis(mActivity);
                String accessToken = CorePreferences.getBackendAccessToken(mActivity);

                if (TextUtils.isEmpty(accessToken)) {
                    //Since isLogged is based in the User Session, we need to assure that, if an error in the request occurs
                    //Force the logout and do everything well (no inconsistencies)
                    CorePreferences.resetBackendAccessInformation(mActivity);
                    UserSession.getInstance().logout(mActivity);

                    mActivity.startActivity(new Intent(mActivity, WelcomeUserActivity.class));
                    mActivity.finish();
                } else if (tokenExpireTime <= System.currentTimeMillis()) {
                    // if expired, update using refresh token, and finish
                    updateBackendAccessToken(mActivity);
                } else {
                    // else, do not update, get current user profile, and finish as well
                    requestUserProfile(mActivity);
                }
            }
        }
    }
}

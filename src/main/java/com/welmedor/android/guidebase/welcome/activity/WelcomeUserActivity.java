/*
 * Runs the welcome screen: a four-page parallax pager that advances on its own, plus buttons for
 * sign-up, email login and Facebook login. The login button fades in a second panel with the email
 * and Facebook choices and a back control; that control or the system Back fades the panel out
 * again. Facebook login opens a session, and once the session callback reports it open, the token
 * is exchanged with the backend, the profile is fetched, the user session and default currency are
 * stored, and the main navigation screen replaces this one. A backend 401 shows a connect dialog
 * and a 428 opens an email warning screen. Automatic sliding runs between onStart and onStop and
 * is postponed whenever the pager is touched.
 */
package com.welmedor.android.guidebase.welcome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ccode.android.paddingpagerindicator.CirclePageIndicator;
import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.activity.BaseActivity;
import com.welmedor.android.guidebase.common.utils.FacebookUtils;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.prefs.CorePreferences;
import com.welmedor.android.guidebase.core.volley.usersession.UserSession;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.core.volley.utils.VolleyErrorHelper;
import com.welmedor.android.guidebase.login.activity.LoginEmailWarningActivity;
import com.welmedor.android.guidebase.login.activity.LoginUserActivity;
import com.welmedor.android.guidebase.main.activity.MainNavigationActivity;
import com.welmedor.android.guidebase.model.entities.rest.AccessTokenResponseModel;
import com.welmedor.android.guidebase.model.entities.rest.Currency;
import com.welmedor.android.guidebase.model.entities.rest.profile.GuidebaseUser;
import com.welmedor.android.guidebase.register.activity.RegisterUserActivity;
import com.welmedor.android.guidebase.welcome.fragment.FacebookConnectDialogFragment;
import com.welmedor.android.guidebase.welcome.fragment.WelcomeFragment;
import com.facebook.Session;
import com.facebook.SessionState;
import com.xgc1986.parallaxPagerTransformer.ParallaxPagerTransformer;

import java.util.List;

public class WelcomeUserActivity extends BaseActivity implements View.OnClickListener, Session.StatusCallback {

    /**
     * Delay between automatic slide changes, in milliseconds.
     */
    private static final int NEXT_SLIDE_DEFAULT_TIME = 5 * 1000;
    /**
     * Longer pause, in milliseconds, after the user touches the pager.
     */
    private static final int NEXT_SLIDE_DELAYED_TIME = 10 * 1000;
    private static final List<String> PERMISSIONS = FacebookUtils.getPermissionsList();

    private final Handler mNextSlideHandler = new Handler();
    /**
     * Reposts itself after each slide, so sliding continues until removeCallbacks breaks the
     * chain.
     */
    private final Runnable mNextSlideRunnable = new Runnable() {
        @Override
        public void run() {
            slideToNextSlide();
            mNextSlideHandler.postDelayed(this, NEXT_SLIDE_DEFAULT_TIME);
        }
    };


    private ViewPager mTextViewPager;
    private Button mLoginBtn;
    private Button mLoginWithFacebookBtn;
    private Button mSignUpBtn;
    private View mLoginWithView;
    private TextView mBackBtn;
    private Button mLoginWithEmailBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_user);
        initUi();
    }

    private void initUi() {
        // Views with id image inside each page move at half the page speed.
        ParallaxPagerTransformer transformer = new ParallaxPagerTransformer(R.id.image);
        transformer.setSpeed(0.5f);
        mTextViewPager = (ViewPager) findViewById(R.id.viewpager_second);
        mTextViewPager.setAdapter(new RegisterPagerAdapter(getSupportFragmentManager()));
        // With four pages, a limit of 3 keeps every page alive while any one is shown.
        mTextViewPager.setOffscreenPageLimit(3);
        mTextViewPager.setPageTransformer(false, transformer);

        CirclePageIndicator mPageIndicator = (CirclePageIndicator) findViewById(R.id.content_indicator);
        mPageIndicator.setViewPager(mTextViewPager);

        // Touching the pager postpones the automatic slide change
        mTextViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Removing before posting leaves only one pending slide; returning false lets the
                // pager still handle the swipe.
                mNextSlideHandler.removeCallbacks(mNextSlideRunnable);
                mNextSlideHandler.postDelayed(mNextSlideRunnable, NEXT_SLIDE_DELAYED_TIME);
                return false;
            }
        });

        mLoginBtn = (Button) findViewById(R.id.login);
        mLoginBtn.setOnClickListener(this);

        mSignUpBtn = (Button) findViewById(R.id.sign_up);
        mSignUpBtn.setOnClickListener(this);

        mLoginWithFacebookBtn = (Button) findViewById(R.id.facebook_login);
        mLoginWithFacebookBtn.setOnClickListener(this);

        mLoginWithEmailBtn = (Button) findViewById(R.id.email_login);
        mLoginWithEmailBtn.setOnClickListener(this);
        mLoginWithView = findViewById(R.id.container_login_second);

        mBackBtn = (TextView) findViewById(R.id.back);
        mBackBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v == mLoginBtn) {
            showLoginWithView();
        } else if (v == mBackBtn) {
            showLoginBaseView();
        } else if (v == mLoginWithEmailBtn) {
            startActivity(new Intent(this, LoginUserActivity.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        } else if (v == mLoginWithFacebookBtn) {
            handleFacebookBtnClick();
        } else if (v == mSignUpBtn) {
            startActivity(new Intent(this, RegisterUserActivity.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }
    }

    private void showLoginBaseView() {
        Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        // With fill disabled the views do not stay faded, so the panel is hidden by INVISIBLE
        // below and the back control is left without a click listener.
        fadeOut.setFillEnabled(false);
        mBackBtn.startAnimation(fadeOut);
        // The back control is never hidden, so dropping its listener is what stops a click on it
        // while the panel is closed.
        mBackBtn.setOnClickListener(null);

        mLoginWithView.startAnimation(fadeOut);
        mLoginWithView.setVisibility(View.INVISIBLE);
    }

    private void showLoginWithView() {
        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        // setFillAfter keeps the faded-in state after the animation ends.
        fadeIn.setFillEnabled(true);
        fadeIn.setFillAfter(true);
        mBackBtn.startAnimation(fadeIn);
        // Reattaches the listener that showLoginBaseView removed.
        mBackBtn.setOnClickListener(this);

        mLoginWithView.startAnimation(fadeIn);
        mLoginWithView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the login panel; only with the panel hidden does it leave the screen.
        if (mLoginWithView.getVisibility() == View.VISIBLE) {
            showLoginBaseView();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Creates and registers a session with this activity as callback if none is active. A session
     * that is neither opened nor closed is opened for reading with PERMISSIONS; otherwise a new
     * active session is opened with the login UI allowed.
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
    public void call(Session session, SessionState state, Exception exception) {
        // Called on every session state change; only an opened session moves on to the backend
        // login.
        if (session.isOpened()) {
            final String accessToken = session.getAccessToken();
            tryLoginToBackendWithFacebook(accessToken);
        }
    }

    private void tryLoginToBackendWithFacebook(@NonNull final String accessToken) {
        // The dialog stays up across both this request and the profile request, and is dismissed
        // by whichever ends the chain.
        showProgressDialog();
        Ballista.getInstance(this).loginUserWithFacebook(accessToken, new ResponseListener<AccessTokenResponseModel>() {
            @Override
            public void onResponse(AccessTokenResponseModel data) {
                // Backend access data and the Facebook token are stored before the profile is
                // requested.
                CorePreferences.setBackendAccessInformation(WelcomeUserActivity.this, data);
                CorePreferences.setFacebookAccessToken(WelcomeUserActivity.this, accessToken);
                requestUserInfo();
            }

            @Override
            public void onError(Object error) {
                dismissProgressDialog();

                if (error instanceof VolleyError) {
                    VolleyError volleyError = (VolleyError) error;
                    if (volleyError.networkResponse != null) {
                        // A 401 and a 428 each return early so the generic error toast below is
                        // skipped.
                        if (volleyError.networkResponse.statusCode == 401) {
                            new FacebookConnectDialogFragment().show(getSupportFragmentManager(), "FacebookConnectDialogFragment");
                            return;
                        } else if (volleyError.networkResponse.statusCode == 428) {
                            startActivity(new Intent(WelcomeUserActivity.this, LoginEmailWarningActivity.class));
                            overridePendingTransition(R.anim.translate_down_in, R.anim.stay);
                            return;
                        }
                    }
                }

                // Any other status, a Volley error without a network response, or a non-Volley
                // error ends here.
                VolleyErrorHelper.handleErrorWithToast(error, WelcomeUserActivity.this);
            }
        });
    }

    private void requestUserInfo() {
        Ballista.getInstance(this).requestMyProfile(new ResponseListener<GuidebaseUser>() {
            @Override
            public void onResponse(GuidebaseUser data) {
                dismissProgressDialog();
                UserSession.getInstance().login(data);

                // Only the id comes from the profile; the names are stored as empty strings.
                Currency currency = new Currency();
                currency.setCharName("");
                currency.setShortName("");
                currency.setName("");
                currency.setId(data.getCurrency());
                CorePreferences.saveDefaultCurrency(WelcomeUserActivity.this, currency);

                startActivity(new Intent(WelcomeUserActivity.this, MainNavigationActivity.class));
                // Finishing keeps Back from returning to the welcome screen after login.
                finish();
            }

            @Override
            public void onError(Object error) {
                VolleyErrorHelper.handleErrorWithToast(error, WelcomeUserActivity.this);
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Session.getActiveSession() != null) {
            // Forwards the result to the Facebook session so a login started from this screen can
            // complete.
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    private void slideToNextSlide() {
        int currentPosition = mTextViewPager.getCurrentItem();
        // Wraps after the last page: positions 0 to 2 advance by one and 3 goes back to 0,
        // matching the four pages of the adapter.
        int newPosition = (currentPosition < 3) ? currentPosition + 1 : 0;
        mTextViewPager.setCurrentItem(newPosition, true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Removing first keeps a restart from scheduling a second chain of slides.
        mNextSlideHandler.removeCallbacks(mNextSlideRunnable);
        mNextSlideHandler.postDelayed(mNextSlideRunnable, NEXT_SLIDE_DEFAULT_TIME);
    }

    @Override
    protected void onStop() {
        mNextSlideHandler.removeCallbacks(mNextSlideRunnable);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (Session.getActiveSession() != null) {
            // Unregisters this activity so the session no longer calls back into it once it is
            // destroyed.
            Session.getActiveSession().removeCallback(this);
        }
        super.onDestroy();
    }

    public static class RegisterPagerAdapter extends FragmentPagerAdapter {

        public RegisterPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Used only for a position outside 0 to 3, which a count of 4 never requests.
            int layoutRes = R.layout.fragment_container;

            switch (position) {
                case 0:
                    layoutRes = R.layout.fragment_welcome_first;
                    break;
                case 1:
                    layoutRes = R.layout.fragment_welcome_second;
                    break;
                case 2:
                    layoutRes = R.layout.fragment_welcome_third;
                    break;
                case 3:
                    layoutRes = R.layout.fragment_welcome_four;
                    break;
            }

            return WelcomeFragment.newInstance(layoutRes);
        }

        @Override
        public int getCount() {
            return 4;
        }
    }
}

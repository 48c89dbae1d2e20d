/*
 * The user first picks guide or explorer, which hides the chooser and shows a pager of three step
 * fragments; each step hands its input to an onUser…Registration callback, and onNextBtnClick
 * moves the pager forward. Past the last page, registerUser sends everything collected, stores the
 * returned access data, then fetches the profile, logs the session in, saves the default currency
 * and shows the finish panel. Its verify and finish buttons each restart the main screen as a new
 * task, and back moves through the pages, completes from the finish panel, or closes the activity.
 */
package com.welmedor.android.guidebase.register.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.activity.BaseActivity;
import com.welmedor.android.guidebase.common.views.NonSwipeableViewPager;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.prefs.CorePreferences;
import com.welmedor.android.guidebase.core.volley.usersession.UserSession;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.core.volley.utils.VolleyErrorHelper;
import com.welmedor.android.guidebase.main.activity.MainNavigationActivity;
import com.welmedor.android.guidebase.model.entities.LanguageWrapper;
import com.welmedor.android.guidebase.model.entities.UserType;
import com.welmedor.android.guidebase.model.entities.rest.AccessTokenResponseModel;
import com.welmedor.android.guidebase.model.entities.rest.Currency;
import com.welmedor.android.guidebase.model.entities.rest.profile.GuidebaseUser;
import com.welmedor.android.guidebase.register.fragment.RegisterFirstStepFragment;
import com.welmedor.android.guidebase.register.fragment.RegisterSecondStepFragment;
import com.welmedor.android.guidebase.register.fragment.RegisterThirdStepFragment;
import com.welmedor.android.guidebase.settings.verification.activity.VerificationActivity;
import com.welmedor.android.guidebase.register.interfaces.OnRegistrationFinishClickListener;
import com.welmedor.android.guidebase.register.interfaces.OnUserRegistrationFlowListener;
import com.welmedor.android.guidebase.register.interfaces.OnUserRegistrationNavigationListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Registration: the user type is chosen first, then the three steps run in a pager that shares
 * the activity's next button; after the last step the account is created and the user logged in.
 */
public class RegisterUserActivity extends BaseActivity implements View.OnClickListener,
        OnUserRegistrationFlowListener, OnUserRegistrationNavigationListener, OnRegistrationFinishClickListener {

    private NonSwipeableViewPager mViewPager;
    private View mUserTypeView;
    private Button mGuideBtn;
    private Button mExplorerBtn;
    private Button mNextBtn;
    private TextView mBackBtn;

    /**
     * The type and step values stay null until their step reports them; registerUser sends
     * whatever is set at that moment.
     */
    private UserType mUserType;
    private String mEmail;
    private String mPassword;
    private String mFirstName;
    private String mLastName;
    private String mImagePath;
    private String mLocation;
    /**
     * Short language names, native first, without duplicates.
     */
    private final List<String> mLanguages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_user);

        mViewPager = (NonSwipeableViewPager) findViewById(R.id.viewpager);
        mUserTypeView = findViewById(R.id.container_user_type);
        mNextBtn = (Button) findViewById(R.id.next);

        mGuideBtn = (Button) findViewById(R.id.register_guide);
        mGuideBtn.setOnClickListener(this);

        mExplorerBtn = (Button) findViewById(R.id.register_explorer);
        mExplorerBtn.setOnClickListener(this);

        mBackBtn = (TextView) findViewById(R.id.back);
        mBackBtn.setOnClickListener(this);

        // Both buttons sit in the finish panel, shown only after the profile loads.
        findViewById(R.id.verify_me).setOnClickListener(this);
        findViewById(R.id.finish).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The three held buttons are matched by identity, the two finish-panel buttons by id.
        if (v == mGuideBtn) {
            startRegistrationSteps(UserType.GUIDE);
        } else if (v == mExplorerBtn) {
            startRegistrationSteps(UserType.EXPLORER);
        } else if (v == mBackBtn) {
            onBackPressed();
        } else if (v.getId() == R.id.verify_me) {
            onVerifyMeButtonPressed();
        } else if (v.getId() == R.id.finish) {
            onFinishButtonPressed();
        }
    }

    @Override
    public void onVerifyMeButtonPressed() {
        // Main opens with verification on top of it.
        openMain(new Intent(this, VerificationActivity.class));
    }

    @Override
    public void onFinishButtonPressed() {
        openMain(null);
    }

    /**
     * NEW_TASK with CLEAR_TASK replaces the whole stack with main; putting next after it in the
     * array places it above main, so leaving it returns to main.
     */
    private void openMain(Intent next) {
        Intent main = new Intent(this, MainNavigationActivity.class);
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // finish then ends this activity.
        startActivities(next == null ? new Intent[]{main} : new Intent[]{main, next});
        finish();
    }

    /**
     * The adapter is set only here, so getAdapter() stays null until a type is chosen;
     * onBackPressed checks for that.
     */
    private void startRegistrationSteps(@NonNull UserType userType) {
        mUserType = userType;
        mUserTypeView.setVisibility(View.GONE);
        mViewPager.setVisibility(View.VISIBLE);
        mNextBtn.setVisibility(View.VISIBLE);
        // The first step is given mUserType, so the type must be stored before the adapter is set.
        mViewPager.setAdapter(new RegisterPagerAdapter(getSupportFragmentManager()));
    }

    @Override
    public void onBackPressed() {
        // Once the finish panel shows, the account exists, so back completes like the finish
        // button instead of returning to a step.
        if (findViewById(R.id.container_finish).getVisibility() == View.VISIBLE) {
            onFinishButtonPressed();
        } else if (mViewPager.getAdapter() != null && mViewPager.getCurrentItem() > 0) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
        } else {
            hideKeyboard();
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }

    @Override
    public void onUserFirstStepRegistration(@NonNull String email, @NonNull String password) {
        mEmail = email;
        mPassword = password;
    }

    // The callers pass (first name, last name, image path or null) here.
    @Override
    public void onUserSecondStepRegistration(@NonNull String firstName, @NonNull String lastName, String imagePath) {
        mFirstName = firstName;
        mLastName = lastName;
        mImagePath = imagePath;
    }

    @Override
    public void onUserThirdStepRegistration(@NonNull LanguageWrapper nativeLanguage,
                                            @NonNull List<LanguageWrapper> otherLanguages,
                                            @NonNull String address) {
        // Clearing first makes a repeated third step replace the list; e.g. native "en" with
        // others "fr", "en", "de" gives en, fr, de.
        mLanguages.clear();
        mLanguages.add(nativeLanguage.getShortName());
        for (LanguageWrapper language : otherLanguages) {
            // Skips short names already present, including the native one.
            if (!mLanguages.contains(language.getShortName())) {
                mLanguages.add(language.getShortName());
            }
        }
        mLocation = address;
    }

    @Override
    public void onNextBtnClick() {
        // With three pages, a click on page 2 gives 3, which is not below getCount, so the account
        // is created instead of moving on.
        int nextPosition = mViewPager.getCurrentItem() + 1;
        if (nextPosition < mViewPager.getAdapter().getCount()) {
            mViewPager.setCurrentItem(nextPosition, true);
        } else {
            registerUser();
        }
    }

    private void registerUser() {
        // A null or empty path sends no image.
        File userImage = TextUtils.isEmpty(mImagePath) ? null : new File(mImagePath);
        // The dialog stays up across both requests and is dismissed by either error handler or by
        // the profile success.
        showProgressDialog();
        Ballista.getInstance(this).registerUser(mUserType, mEmail, mPassword, mFirstName, mLastName, mLocation,
                mLanguages, userImage, new ResponseListener<AccessTokenResponseModel>() {
                    @Override
                    public void onResponse(AccessTokenResponseModel data) {
                        // Access data is stored before the profile request is made.
                        CorePreferences.setBackendAccessInformation(RegisterUserActivity.this, data);
                        requestUserInfo();
                    }

                    @Override
                    public void onError(Object error) {
                        VolleyErrorHelper.handleErrorWithToast(error, RegisterUserActivity.this);
                        dismissProgressDialog();
                    }
                });
    }

    private void requestUserInfo() {
        Ballista.getInstance(this).requestMyProfile(new ResponseListener<GuidebaseUser>() {
            @Override
            public void onResponse(GuidebaseUser data) {
                dismissProgressDialog();
                // The session is logged in before the default currency and finish panel are set
                // up.
                UserSession.getInstance().login(data);

                // Only the id comes from the profile; the name fields are set blank.
                Currency currency = new Currency();
                currency.setCharName("");
                currency.setShortName("");
                currency.setName("");
                currency.setId(data.getCurrency());
                CorePreferences.saveDefaultCurrency(RegisterUserActivity.this, currency);

                // The finish page: verify now or go to the main tabs.
                hideKeyboard();
                // The back button is hidden too, and hardware back then completes through the
                // finish-panel branch of onBackPressed.
                mViewPager.setVisibility(View.GONE);
                mNextBtn.setVisibility(View.GONE);
                mBackBtn.setVisibility(View.GONE);
                findViewById(R.id.container_finish).setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Object error) {
                VolleyErrorHelper.handleErrorWithToast(error, RegisterUserActivity.this);
                dismissProgressDialog();
            }
        });
    }

    /**
     * FragmentPagerAdapter keeps created fragments in the FragmentManager, so getItem runs only
     * the first time a position is needed.
     */
    private class RegisterPagerAdapter extends FragmentPagerAdapter {

        RegisterPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position from 2 up gives the third step; getCount keeps positions within 0 to 2.
            switch (position) {
                case 0:
                    return RegisterFirstStepFragment.newInstance(mUserType);
                case 1:
                    return RegisterSecondStepFragment.newInstance();
                default:
                    return RegisterThirdStepFragment.newInstance();
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        // The steps look up the activity's next button when they become visible, so a page becomes primary
        // in finishUpdate, once its transaction has run and it is attached.
        private Object mPrimaryItem;

        /**
         * Only records the object; the superclass call waits for finishUpdate.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            mPrimaryItem = object;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // The superclass commits the pending fragment transaction here, before the primary
            // item is set.
            super.finishUpdate(container);
            if (mPrimaryItem != null) {
                // mPrimaryItem is never cleared, so each later update reapplies the last recorded
                // page with the current position.
                super.setPrimaryItem(container, mViewPager.getCurrentItem(), mPrimaryItem);
            }
        }
    }
}

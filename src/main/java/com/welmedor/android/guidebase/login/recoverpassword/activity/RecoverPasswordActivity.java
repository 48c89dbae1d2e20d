/*
 * Hosts the password recovery screens in one container: it starts with the email entry fragment,
 * stacks the confirmation fragment over it once a recovery request succeeds, and finishes with a
 * slide animation when that confirmation is dismissed or back is pressed. The fragments reach it
 * through RecoverPasswordListener.
 */
package com.welmedor.android.guidebase.login.recoverpassword.activity;

import android.os.Bundle;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.activity.BaseActivity;
import com.welmedor.android.guidebase.login.recoverpassword.fragment.RecoverPasswordFragment;
import com.welmedor.android.guidebase.login.recoverpassword.fragment.RecoverPasswordSentFragment;
import com.welmedor.android.guidebase.login.recoverpassword.listener.RecoverPasswordListener;

/**
 * This is the {@link android.app.Activity} that holds the fragments used for recover password.
 */
public class RecoverPasswordActivity extends BaseActivity implements RecoverPasswordListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);

        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            replaceFragment(R.id.fragment_container, RecoverPasswordFragment.newInstance(), false);
        }
    }

    @Override
    public void onRecoverPasswordSent() {
        hideKeyboard();
        // add rather than replace keeps the entry fragment underneath while the confirmation fades
        // in over it.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.stay)
                .add(R.id.fragment_container, RecoverPasswordSentFragment.getInstance())
                .commit();
    }

    @Override
    public void onRecoverPasswordFragmentClosed() {
        finishActivity();
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    private void finishActivity() {
        hideKeyboard();
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }
}

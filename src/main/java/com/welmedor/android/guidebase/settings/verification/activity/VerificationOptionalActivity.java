/*
 * Activity that hosts only VerificationOptionalFragment in a single container and slides out to
 * the right when Back is pressed.
 */
package com.welmedor.android.guidebase.settings.verification.activity;

import android.os.Bundle;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.activity.BaseActivity;
import com.welmedor.android.guidebase.settings.verification.fragment.VerificationOptionalFragment;

/**
 * Hosts the optional verification screen.
 */
public class VerificationOptionalActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        // The fragment is inserted only on a fresh start; after recreation the fragment manager
        // restores the existing one.
        if (savedInstanceState == null) {
            replaceFragment(R.id.fragment_container,
                    VerificationOptionalFragment.newInstance(),
                    false);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Runs after finish() so the screen slides out to the right while the previous one stays
        // put.
        overridePendingTransition(R.anim.stay, R.anim.translate_right_out);
    }
}

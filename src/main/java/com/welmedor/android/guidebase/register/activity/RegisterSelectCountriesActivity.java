/*
 * Hosts SelectCountriesFragment in a single container. getLaunchIntent packs an action bar title
 * and a verification flag into the Intent. onCreate reads the same two extras back to build the
 * fragment.
 */
package com.welmedor.android.guidebase.register.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.activity.BaseActivity;
import com.welmedor.android.guidebase.register.fragment.SelectCountriesFragment;

/**
 * Activity for picking a place (hometown, listing location...) from the location search.
 */
public class RegisterSelectCountriesActivity extends BaseActivity {

    /**
     * Extra keys shared by getLaunchIntent and onCreate; both sides must use the same strings or
     * the values are silently lost.
     */
    private static final String KEY_ACTIONBAR_TITLE = "key_actionbar_title";
    private static final String KEY_IS_FROM_VERIFICATION = "key_is_from_verification";

    public static Intent getLaunchIntent(@NonNull Context from, String title, boolean isFromVerification) {
        Intent intent = new Intent(from, RegisterSelectCountriesActivity.class);
        intent.putExtra(KEY_ACTIONBAR_TITLE, title);
        intent.putExtra(KEY_IS_FROM_VERIFICATION, isFromVerification);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);

        // Only on first creation: after a configuration change the fragment manager restores the
        // existing fragment, and replacing it would throw away its state.
        if (savedInstanceState == null) {
            // A missing verification extra reads as false and a missing title as null, so
            // launching without getLaunchIntent still builds a fragment.
            replaceFragment(R.id.fragment_container, SelectCountriesFragment.newInstance(
                    getIntent().getStringExtra(KEY_ACTIONBAR_TITLE),
                    getIntent().getBooleanExtra(KEY_IS_FROM_VERIFICATION, false)), false);
        }
    }
}

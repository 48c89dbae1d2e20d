/*
 * Hosts the income picker: the launch intent carries an action bar title, and onCreate reads it
 * back and places a SelectIncomeFragment in the container, which sends the chosen Income back to
 * the caller under RESULT_INCOME.
 */
package com.welmedor.android.guidebase.settings.verification.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.activity.BaseActivity;
import com.welmedor.android.guidebase.settings.verification.fragment.SelectIncomeFragment;

/**
 * Activity for selecting an option for income.
 */
public class SelectIncomeActivity extends BaseActivity {

    /**
     * Extra key under which the hosted fragment returns the picked Income together with RESULT_OK.
     */
    public static final String RESULT_INCOME = "result_income";
    private static final String KEY_ACTIONBAR_TITLE = "key_actionbar_title";

    public static Intent getLaunchIntent(@NonNull Context from, String title) {
        Intent intent = new Intent(from, SelectIncomeActivity.class);
        intent.putExtra(KEY_ACTIONBAR_TITLE, title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);

        // Starting from an empty string means a missing extras bundle or missing key still yields
        // a title; only a key mapped to null leaves it null and skips the fragment.
        String title = "";
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(KEY_ACTIONBAR_TITLE)) {
                title = bundle.getString(KEY_ACTIONBAR_TITLE);
            }
        }

        // On recreation savedInstanceState is non-null and the fragment manager restores the
        // existing fragment, so no second instance is created.
        if (savedInstanceState == null && title != null) {
            replaceFragment(R.id.fragment_container, SelectIncomeFragment.newInstance(title),
                    false);
        }
    }
}

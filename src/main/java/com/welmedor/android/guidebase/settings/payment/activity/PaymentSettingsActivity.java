package com.welmedor.android.guidebase.settings.payment.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.activity.BaseActivity;
import com.welmedor.android.guidebase.settings.payment.fragment.AddCashoutMethodFragment;
import com.welmedor.android.guidebase.settings.payment.fragment.PaymentSettingsFragment;

/**
 * Hosts the payment settings hub, or the form that adds a cash-out (bank) account.
 */
public class PaymentSettingsActivity extends BaseActivity {

    private static final String KEY_ADD_CASHOUT = "key_add_cashout";

    /**
     * Create the launch intent for the form that adds a cash-out account.
     *
     * @param from a context
     * @return intent that starts the PaymentSettingsActivity with the AddCashoutMethodFragment
     */
    public static Intent getAddCashoutLaunchIntent(@NonNull final Context from) {
        Intent intent = new Intent(from, PaymentSettingsActivity.class);
        intent.putExtra(KEY_ADD_CASHOUT, true);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        if (savedInstanceState == null) {
            boolean addCashout = getIntent().getBooleanExtra(KEY_ADD_CASHOUT, false);
            replaceFragment(R.id.fragment_container,
                    addCashout ? AddCashoutMethodFragment.newInstance() : PaymentSettingsFragment.newInstance(),
                    false);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.stay, R.anim.translate_right_out);
    }
}

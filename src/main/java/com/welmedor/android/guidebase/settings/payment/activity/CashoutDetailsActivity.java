/*
 * Shows the details of one bank account. getLaunchIntent stores the account as a serializable
 * extra, and onCreate reads it back, checks its type and puts a CashoutDetailsFragment built from
 * it into the shared fragment container. The fragment is added only on a first creation, and back
 * closes the screen with a slide to the right.
 */
package com.welmedor.android.guidebase.settings.payment.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.activity.BaseActivity;
import com.welmedor.android.guidebase.model.entities.rest.payment.BankAccountItem;
import com.welmedor.android.guidebase.settings.payment.fragment.CashoutDetailsFragment;

public class CashoutDetailsActivity extends BaseActivity {
    /**
     * Intent extra.
     */
    private static final String KEY_PAYMENT_ITEM = "payment_item";

    /**
     * Create the launch intent for the CashoutDetailsActivity.
     *
     * @param from        a context
     * @param paymentItem a instance of the BankAccountItem
     * @return intent that starts the CashoutDetailsActivity
     */
    public static Intent getLaunchIntent(@NonNull final Context from, @NonNull BankAccountItem paymentItem) {
        Intent intent = new Intent(from, CashoutDetailsActivity.class);
        intent.putExtra(KEY_PAYMENT_ITEM, paymentItem);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        BankAccountItem paymentItem = null;
        Bundle args = getIntent().getExtras();
        // A missing extra or a value of another type leaves paymentItem null, and then no fragment
        // is added.
        if (args != null && args.containsKey(KEY_PAYMENT_ITEM)) {
            Object obj = args.getSerializable(KEY_PAYMENT_ITEM);
            if (obj instanceof BankAccountItem) {
                paymentItem = (BankAccountItem) obj;
            }
        }
        // With saved state the fragment manager has already restored the earlier fragment, so
        // adding it again would stack a second copy.
        if (savedInstanceState == null && paymentItem != null) {
            replaceFragment(
                    R.id.fragment_container,
                    CashoutDetailsFragment.newInstance(paymentItem),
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

/*
 * Hosts the screen that pays for a booking with a chosen payment method. getLaunchIntent packs the
 * booking and the PaymentItem as serializable extras under separate keys. onCreate needs both keys
 * present and both values of the expected types before it builds a PaymentBookingPayFragment from
 * them. As in the other screens, the fragment is added only when there is no saved state, and back
 * closes with a slide to the right.
 */
package com.welmedor.android.guidebase.settings.payment.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.activity.BaseActivity;
import com.welmedor.android.guidebase.model.entities.PaymentBookingModel;
import com.welmedor.android.guidebase.model.entities.rest.payment.PaymentItem;
import com.welmedor.android.guidebase.settings.payment.fragment.PaymentBookingPayFragment;

/**
 * Hosts the PaymentBookingPayFragment for a booking and a payment method.
 */

public class PaymentBookingPayActivity extends BaseActivity {
    /**
     * Intent extra.
     */
    private static final String KEY_BOOKING = "key_booking";
    /**
     * Kept distinct from KEY_BOOKING because both extras share one intent; equal keys would let
     * the second putExtra overwrite the first.
     */
    private static final String KEY_PAYMENT_ITEM = "key_payment_item";

    /**
     * Create the launch intent for the PaymentBookingPayActivity.
     *
     * @param from          a context
     * @param paymentItem   a payment method
     * @param bookingObject a booking data
     * @return intent that starts the PaymentBookingPayActivity
     */
    public static Intent getLaunchIntent(@NonNull final Context from,
                                         @NonNull final PaymentItem paymentItem,
                                         @NonNull final PaymentBookingModel bookingObject) {
        Intent intent = new Intent(from, PaymentBookingPayActivity.class);
        intent.putExtra(KEY_BOOKING, bookingObject);
        intent.putExtra(KEY_PAYMENT_ITEM, paymentItem);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_container);

        PaymentBookingModel bookingData = null;
        PaymentItem paymentItem = null;
        Bundle args = getIntent().getExtras();
        // If either key is absent, both values stay null, so a half-filled intent never reaches
        // the fragment.
        if (args != null && args.containsKey(KEY_BOOKING) && args.containsKey(KEY_PAYMENT_ITEM)) {
            Object bookingObj = args.getSerializable(KEY_BOOKING);
            if (bookingObj instanceof PaymentBookingModel) {
                bookingData = (PaymentBookingModel) bookingObj;
            }
            Object paymentObj = args.getSerializable(KEY_PAYMENT_ITEM);
            if (paymentObj instanceof PaymentItem) {
                paymentItem = (PaymentItem) paymentObj;
            }
        }
        // Requires both objects; for example, a booking whose payment extra had another type
        // leaves paymentItem null, and nothing is shown.
        if (savedInstanceState == null && bookingData != null && paymentItem != null) {
            replaceFragment(R.id.fragment_container, PaymentBookingPayFragment.newInstance(paymentItem, bookingData), false);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.stay, R.anim.translate_right_out);
    }
}

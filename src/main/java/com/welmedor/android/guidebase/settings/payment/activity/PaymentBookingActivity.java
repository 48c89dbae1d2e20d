/*
 * Hosts the payment screen for one booking. A PaymentBookingModel passed through getLaunchIntent
 * is recovered and type-checked in onCreate and used to build the PaymentBookingFragment shown in
 * the fragment container. A first creation adds the fragment, a recreation keeps the one already
 * restored, and back slides the screen out to the right.
 */
package com.welmedor.android.guidebase.settings.payment.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.activity.BaseActivity;
import com.welmedor.android.guidebase.model.entities.PaymentBookingModel;
import com.welmedor.android.guidebase.settings.payment.fragment.PaymentBookingFragment;

/**
 * Hosts the PaymentBookingFragment for a booking.
 */

public class PaymentBookingActivity extends BaseActivity {
    public static final int REQUEST_CODE_PAY_NOW = 665;

    /**
     * Intent extra.
     */
    private static final String KEY_BOOKING = "key_booking";

    /**
     * Create the launch intent for the PaymentBookingActivity.
     *
     * @param from          a context
     * @param bookingObject a booking data
     * @return intent that starts the PaymentBookingActivity
     */
    public static Intent getLaunchIntent(@NonNull final Context from, @NonNull final PaymentBookingModel bookingObject) {
        Intent intent = new Intent(from, PaymentBookingActivity.class);
        intent.putExtra(KEY_BOOKING, bookingObject);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_container);

        PaymentBookingModel bookingData = null;
        Bundle args = getIntent().getExtras();
        // Without a booking extra of the right type, bookingData stays null and nothing is added,
        // so the container stays empty.
        if (args != null && args.containsKey(KEY_BOOKING)) {
            Object obj = args.getSerializable(KEY_BOOKING);
            if (obj instanceof PaymentBookingModel) {
                bookingData = (PaymentBookingModel) obj;
            }
        }
        // Only on a first creation; with saved state the earlier fragment is already present.
        if (savedInstanceState == null && bookingData != null) {
            replaceFragment(R.id.fragment_container, PaymentBookingFragment.newInstance(bookingData), false);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.stay, R.anim.translate_right_out);
    }
}

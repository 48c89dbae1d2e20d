/*
 * Hosts the screens for creating or editing a trip or an availability listing inside a single
 * fragment container. Each static starter packs a type code into the Intent, together with either
 * a ListingData or a start and end date, and onCreate reads them back to pick the matching
 * fragment. Back presses pop the fragment back stack before the activity closes. A chosen currency
 * reaches the rest of the screen as a CurrencySelectedEvent posted on the default EventBus,
 * whether it comes from the picker dialog or through onCurrencySelected.
 */
package com.welmedor.android.guidebase.availability.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.availability.events.CurrencySelectedEvent;
import com.welmedor.android.guidebase.availability.fragment.AddAvailabilityListingFragment;
import com.welmedor.android.guidebase.availability.fragment.AddTripListingFragment;
import com.welmedor.android.guidebase.availability.listeners.CurrencyButtonListener;
import com.welmedor.android.guidebase.base.activity.BaseActivity;
import com.welmedor.android.guidebase.common.dialogs.CurrencyPickerDialog;
import com.welmedor.android.guidebase.core.volley.interfaces.CurrencyPickerListener;
import com.welmedor.android.guidebase.model.entities.rest.Currency;
import com.welmedor.android.guidebase.model.entities.rest.listings.ListingData;

import de.greenrobot.event.EventBus;

import java.util.Date;

public class AddEditListingActivity extends BaseActivity implements CurrencyButtonListener{
    /**
     * Intent extra key for the screen type. A missing value reads as -1, and that or any unknown
     * code leaves the container without a fragment.
     */
    private static final String TYPE = "key_activity_type";
    private static final int KEY_CREATE_NEW_TRIP = 1;
    private static final int KEY_CREATE_NEW_AVAILABILITY = 2;
    private static final int KEY_EDIT_AVAILABILITY = 3;
    private static final int KEY_EDIT_TRIP = 4;

    /**
     * Requires an Activity context, because the transition is applied on that activity, and
     * anything else, including null, throws RuntimeException. The listing travels under the data
     * key that onCreate reads.
     */
    public static void startActivityEditAvailability(Context context, ListingData data) {
        if(context == null || !(context instanceof Activity)) {
            throw new RuntimeException("Please call this from an activity");
        }
        final Intent intent = new Intent(context, AddEditListingActivity.class);
        intent.putExtra(TYPE, KEY_EDIT_AVAILABILITY);
        intent.putExtra("data", data);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.translate_left_in, R.anim.stay);
    }

    /**
     * Same checks and transition as startActivityEditAvailability, but with the trip edit code.
     */
    public static void startActivityEditTrip(Context context, ListingData data) {
        if(context == null || !(context instanceof Activity)) {
            throw new RuntimeException("Please call this from an activity");
        }
        final Intent intent = new Intent(context, AddEditListingActivity.class);
        intent.putExtra(TYPE, KEY_EDIT_TRIP);
        intent.putExtra("data", data);
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(R.anim.translate_left_in, R.anim.stay);
    }

     /**
      * The range is passed as serializable Date extras under startDate and endDate. A null date
      * reaches the fragment's getInstance as null.
      */
     public static void startActivityCreateNewTrip(Context context, Date mStartDate, Date mEndDate) {
        if(context == null || !(context instanceof Activity)) {
            throw new RuntimeException("Please call this from an activity");
        }
        final Intent intent = new Intent(context, AddEditListingActivity.class);
        intent.putExtra(TYPE, KEY_CREATE_NEW_TRIP);
        intent.putExtra("startDate", mStartDate);
        intent.putExtra("endDate", mEndDate);
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(R.anim.translate_left_in, R.anim.stay);
    }

    /**
     * Availability counterpart of startActivityCreateNewTrip, using the same extra keys.
     */
    public static void startActivityCreateNewAvailability(Context context, Date mStartDate, Date mEndDate) {
        if(context == null || !(context instanceof Activity)) {
            throw new RuntimeException("Please call this from an activity");
        }
        final Intent intent = new Intent(context, AddEditListingActivity.class);
        intent.putExtra(TYPE, KEY_CREATE_NEW_AVAILABILITY);
        intent.putExtra("startDate", mStartDate);
        intent.putExtra("endDate", mEndDate);
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(R.anim.translate_left_in, R.anim.stay);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        // Only a fresh launch adds a fragment. On recreation the fragment manager restores the
        // existing one, which this code would otherwise replace with a new instance.
        if (savedInstanceState == null) {
            int mType = getIntent().getIntExtra(TYPE, -1);
            // All three extras are read for every type, and those a starter did not set come back
            // null and go unused by that branch.
            final Date mStartDate = getIntent() != null ? (Date) getIntent().getSerializableExtra("startDate") : null;
            final Date mEndDate = getIntent() != null ? (Date) getIntent().getSerializableExtra("endDate") : null;
            final ListingData mListingData = getIntent() != null ? (ListingData) getIntent().getSerializableExtra("data") : null;
            // Create codes build the fragment from the date range, and edit codes build it from
            // the ListingData.
            switch (mType) {
                case KEY_CREATE_NEW_TRIP:
                    replaceFragment(R.id.fragment_container, AddTripListingFragment.getInstance(mStartDate, mEndDate), false);
                    break;
                case KEY_CREATE_NEW_AVAILABILITY:
                    replaceFragment(R.id.fragment_container, AddAvailabilityListingFragment.getInstance(mStartDate, mEndDate), false);
                    break;
                case KEY_EDIT_AVAILABILITY:
                    replaceFragment(R.id.fragment_container, AddAvailabilityListingFragment.getInstance(mListingData), false);
                    break;
                case KEY_EDIT_TRIP:
                    replaceFragment(R.id.fragment_container, AddTripListingFragment.getInstance(mListingData), false);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back stack entries are popped one at a time before the activity itself closes. The
        // closing animation pairs with the enter animation the starters set.
        if(getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.stay, R.anim.translate_right_out);
        }
    }

    @Override
    public void onCurrencyButtonPressed() {
        // A new dialog is built on each press, and its listener forwards the chosen currency as an
        // event instead of calling a fragment directly.
        CurrencyPickerDialog mDialog = new CurrencyPickerDialog();
        try {
            mDialog.addCurrencyPickerListener(new CurrencyPickerListener() {
                @Override
                public void onCurrencyChosen(Currency currencyType) {
                    EventBus.getDefault().post(new CurrencySelectedEvent(currencyType));
                }
            });
            // If showing the dialog throws IllegalStateException, the press is ignored and no
            // picker appears.
            mDialog.show(getSupportFragmentManager(), "currency");
        } catch (IllegalStateException ignored) {}
    }

    @Override
    public void onCurrencySelected(Currency currencyType) {
        // Pops one back stack entry, if there is one, then posts the same event the dialog
        // listener posts, so both selection paths reach subscribers in the same form.
        if(getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }
        EventBus.getDefault().post(new CurrencySelectedEvent(currencyType));
    }




}

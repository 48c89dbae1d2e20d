package com.welmedor.android.guidebase.search.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.activity.BaseActivity;
import com.welmedor.android.guidebase.search.fragment.GuideListingDetailsFragment;
import com.welmedor.android.guidebase.search.fragment.GuideListingTripDetailsFragment;

/**
 * Generic activity to handle the details of the Guide Listing.
 */
public class GuideListingDetailsActivity extends BaseActivity {
    /**
     * These extras are private, so intents should be built only through the two start methods
     * below.
     */
    private static final String KEY_LISTING_TYPE = "Key_Listing_Type";
    private static final String KEY_LISTING_ID = "Key_Listing_ID";
    private static final String KEY_LISTING_USER_ID = "Key_Listing_User_Id";
    /**
     * Type codes that choose which details fragment is loaded.
     */
    private static final int KEY_TYPE_TRIP = 101;
    private static final int KEY_TYPE_LISTING = 202;

    /**
     * Start this Activity Using the Following Method.
     *
     * @param context The Parent Activity's Context.
     * @param tripId  The Id of the Trip.
     * @param userId  The Id of the User who Created the Trip.
     */
    public static void startActivityTripDetails(final Context context,
                                                final int tripId,
                                                final int userId) {
        final Intent intent = new Intent(context, GuideListingDetailsActivity.class);
        intent.putExtra(KEY_LISTING_TYPE, KEY_TYPE_TRIP);
        intent.putExtra(KEY_LISTING_ID, tripId);
        intent.putExtra(KEY_LISTING_USER_ID, userId);
        // context must be an Activity, since the transition override right after this casts it.
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.translate_left_in, R.anim.stay);
    }

    /**
     * Start this Activity Using the Following Method.
     *
     * @param context   The Parent Activity's Context.
     * @param listingId The Listing Id.
     * @param userId    The Id of the User who Created the Listing.
     */
    public static void startActivityListingDetails(final Context context,
                                                   final int listingId,
                                                   final int userId) {
        final Intent intent = new Intent(context, GuideListingDetailsActivity.class);
        intent.putExtra(KEY_LISTING_TYPE, KEY_TYPE_LISTING);
        intent.putExtra(KEY_LISTING_ID, listingId);
        intent.putExtra(KEY_LISTING_USER_ID, userId);
        // Same rule: a non-Activity context fails on the cast after starting.
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.translate_left_in, R.anim.stay);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);

        // The fragment is chosen only on first creation. After recreation the restored fragment is
        // kept.
        if (savedInstanceState == null) {
            final Intent intent = getIntent();
            // A missing type reads as 0, which matches neither case, so the container stays empty.
            // Missing ids read as -1 and are passed on unchanged.
            final int mType = intent.getIntExtra(KEY_LISTING_TYPE, 0);
            final int mId = intent.getIntExtra(KEY_LISTING_ID, -1);
            final int mUserId = intent.getIntExtra(KEY_LISTING_USER_ID, -1);

            // Define the Type of Fragment that Will be Loaded.
            switch (mType) {
                case KEY_TYPE_LISTING:
                    replaceFragment(R.id.fragment_container,
                            GuideListingDetailsFragment.newInstance(mId, mUserId),
                            false);
                    break;

                case KEY_TYPE_TRIP:
                    replaceFragment(R.id.fragment_container,
                            GuideListingTripDetailsFragment.newInstance(mId, mUserId),
                            false);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Finishing is followed by the slide-out exit animation, matching the enter animation used
        // in the start methods.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.stay, R.anim.translate_right_out);
    }
}

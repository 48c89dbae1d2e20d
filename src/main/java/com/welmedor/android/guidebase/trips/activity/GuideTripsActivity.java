/*
 * Shows one user's listings and trips as a list, with an availability calendar fragment that a
 * toolbar button toggles over it. getLaunchIntent packs the user id and title as extras. onCreate
 * reads them, adds the availability fragment for that id, builds the list and requests the
 * listings. Tapping a row opens an edit screen when the id is the session user's own profile, and
 * the public details screen otherwise. In both cases the row's type picks the listing screen or
 * the trip screen.
 */
package com.welmedor.android.guidebase.trips.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.welmedor.android.cobecalendar.cobe.model.CellOfferType;
import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.availability.activity.AddEditListingActivity;
import com.welmedor.android.guidebase.availability.fragment.MainAvailabilityFragment;
import com.welmedor.android.guidebase.base.activity.BaseActivity;
import com.welmedor.android.guidebase.common.views.CalendarIconButton;
import com.welmedor.android.guidebase.common.views.GuidebaseFancyListView;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.usersession.UserSession;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.core.volley.utils.VolleyErrorHelper;
import com.welmedor.android.guidebase.model.entities.rest.listings.ListingData;
import com.welmedor.android.guidebase.search.activity.GuideListingDetailsActivity;
import com.welmedor.android.guidebase.trips.adapter.GuideTripsAdapter;

import java.util.List;
import java.util.Locale;

public class GuideTripsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These keys are shared by getLaunchIntent and onCreate, so changing one side alone leaves
     * userId at 0 and the title unset.
     */
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_TITLE = "user_title";

    private GuidebaseFancyListView mListView;
    private GuideTripsAdapter mAdapter;
    private Button mBackBtn;
    private TextView mTitleTextView;
    private CalendarIconButton mRightTopSwitchBtn;
    private View mCalendarViewContainer;
    private String mUserTitle;
    /**
     * Stays 0 when the intent has no extras, and that 0 then goes to the fragment, the own-profile
     * check and the listings request.
     */
    private long userId;

    public static Intent getLaunchIntent(@NonNull Context context, long userId, String userTitle) {
        Intent intent = new Intent(context, GuideTripsActivity.class);
        intent.putExtra(KEY_USER_ID, userId);
        intent.putExtra(KEY_USER_TITLE, userTitle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_trips);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            userId = extras.getLong(KEY_USER_ID);
            mUserTitle = extras.getString(KEY_USER_TITLE);
        }

        mCalendarViewContainer = findViewById(R.id.fragment_container);

        mBackBtn = (Button) findViewById(R.id.toolbar_btn_back);
        mBackBtn.setOnClickListener(this);

        mTitleTextView = (TextView) findViewById(R.id.content_title);
        // The layout's title text is only replaced when a non-empty title was passed.
        if (!TextUtils.isEmpty(mUserTitle)) {
            mTitleTextView.setText(mUserTitle);
        }

        mRightTopSwitchBtn = (CalendarIconButton) findViewById(R.id.toolbar_btn_calendar);
        mRightTopSwitchBtn.setOnClickListener(this);

        // Uses the same userId that requestTrips uses, so the calendar and the list describe the
        // same user.
        replaceFragment(R.id.fragment_container, MainAvailabilityFragment.getInstance(userId), false);

        prepareUi();
        requestTrips();
    }

    protected void prepareUi() {
        mListView = (GuidebaseFancyListView) findViewById(R.id.guide_trips_listview);

        // prepare adapter for listing cell
        mAdapter = new GuideTripsAdapter(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                final ListingData mListingData = mAdapter.getItem(position);

                // Rows with id -1 are the placeholder rows appended in requestTrips, and tapping
                // them does nothing.
                if (mListingData.getId() != -1) {
                    if (UserSession.getInstance().isMyProfile(userId)) {
                        // The type is upper-cased with the English locale so it matches the enum
                        // constant names on any device locale. valueOf throws
                        // IllegalArgumentException for a type with no constant. Any type other
                        // than LISTING is handled as a trip.
                        CellOfferType workType = CellOfferType.valueOf(mListingData.getType().toUpperCase(Locale.ENGLISH));

                        if (workType == CellOfferType.LISTING) {
                            AddEditListingActivity.startActivityEditAvailability(GuideTripsActivity.this, mListingData);
                        } else {
                            AddEditListingActivity.startActivityEditTrip(GuideTripsActivity.this, mListingData);
                        }
                    } else {
                        CellOfferType workType = CellOfferType.valueOf(mListingData.getType().toUpperCase(Locale.ENGLISH));

                        if (workType == CellOfferType.LISTING) {
                            // The details screens take the user id as an int, so the long field is
                            // cast here.
                            GuideListingDetailsActivity.startActivityListingDetails(GuideTripsActivity.this, mListingData.getId(), (int) userId);
                        } else {
                            GuideListingDetailsActivity.startActivityTripDetails(GuideTripsActivity.this, mListingData.getId(), (int) userId);
                        }
                    }
                }
            }
        });
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Applies the same slide-out transition as the toolbar back button, so both ways out
        // animate alike.
        overridePendingTransition(R.anim.stay, R.anim.translate_right_out);
    }

    // ========================================================================
    // on click listener
    // ========================================================================

    @Override
    public void onClick(View v) {
        if (v == mBackBtn) {
            finish();
            overridePendingTransition(R.anim.stay, R.anim.translate_right_out);
        } else if (v == mRightTopSwitchBtn) {
            // The button's icon text doubles as the toggle state. While it shows the calendar
            // icon, the calendar is hidden, so a tap reveals the container, switches to the list
            // icon and turns the time display off. Any other text takes the reverse path.
            if (mRightTopSwitchBtn.getText().toString().equals(getString(R.string.icon_font_calendar))) {
                mCalendarViewContainer.setVisibility(View.VISIBLE);
                mRightTopSwitchBtn.setText(R.string.icon_font_list);
                mRightTopSwitchBtn.showTime(false);
            } else {
                // INVISIBLE rather than GONE keeps the container's space in the layout.
                mCalendarViewContainer.setVisibility(View.INVISIBLE);
                mRightTopSwitchBtn.setText(R.string.icon_font_calendar);
                mRightTopSwitchBtn.showTime(true);
            }
        }
    }

    private void requestTrips() {
        ResponseListener<List<ListingData>> mResponseListener = new ResponseListener<List<ListingData>>() {
            @Override
            public void onResponse(List<ListingData> data) {
                //Draw the trips (the response type should be a list of ListingData)
                data.add(new ListingData(-1));
                // Two placeholder rows with id -1 are appended after the real listings, and the
                // click handler skips them. Because they are added in place, the response list
                // must be mutable.
                data.add(new ListingData(-1));

                mAdapter.addData(data);
                // After addData, the adapter is attached again and passed to invalidateList so the
                // list view redraws with the new rows.
                mListView.setAdapter(mAdapter);
                mListView.invalidateList(mAdapter);
            }

            @Override
            public void onError(Object error) {
                VolleyErrorHelper.handleErrorWithToast(error, GuideTripsActivity.this);
            }
        };

        // The id is sent as its decimal string; for example, 42 is sent as "42".
        Ballista.getInstance(this).requestUserListings(String.valueOf(userId), mResponseListener);
    }
}

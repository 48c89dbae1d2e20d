/*
 * Shows a guide's upcoming tours and listings in an expandable list, with a calendar child
 * fragment that the toolbar button reveals or hides. newInstance stores the user id, selected tour
 * id and title as arguments, and onCreate reads them back. onViewCreated runs prepareUi, which
 * wires the toolbar, embeds MainAvailabilityFragment in the calendar container, sets up the list
 * and its click handling, and then starts requestTrips. The response pads the data with
 * placeholder rows (id -1), drops tours whose end date has passed and hands the rest to the
 * adapter. mExpandedViewPosition, updated by the list's expand callbacks, decides whether a row
 * click scrolls to the row or opens it.
 */
package com.welmedor.android.guidebase.profile.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.welmedor.android.cobecalendar.cobe.model.CellOfferType;
import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.availability.activity.AddEditListingActivity;
import com.welmedor.android.guidebase.availability.fragment.MainAvailabilityFragment;
import com.welmedor.android.guidebase.base.fragment.BaseFragment;
import com.welmedor.android.guidebase.common.utils.DateTimeUtils;
import com.welmedor.android.guidebase.common.utils.ScreenUtils;
import com.welmedor.android.guidebase.common.views.CalendarIconButton;
import com.welmedor.android.guidebase.common.views.GuidebaseFancyListView;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.usersession.UserSession;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.core.volley.utils.VolleyErrorHelper;
import com.welmedor.android.guidebase.model.entities.rest.listings.ListingData;
import com.welmedor.android.guidebase.search.activity.GuideListingDetailsActivity;
import com.welmedor.android.guidebase.trips.adapter.GuideTripsAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GuideCalendarFragment extends BaseFragment implements View.OnClickListener, GuidebaseFancyListView.GuidebaseFancyListListener {

    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_TITLE = "user_title";
    private static final String KEY_TOUR_ID = "key_tour_id";

    private GuidebaseFancyListView mListView;
    private TextView mTitleTextView;
    private Button mBackBtn;
    private CalendarIconButton mRightTopSwitchBtn;
    private GuideTripsAdapter mAdapter;
    private long userId;
    private String mUserTitle;
    private View mCalendarViewContainer;
    /**
     * Tour id from the arguments, handed to the adapter once data has arrived.
     */
    private int mSelectedTourId;

    /**
     * The values go into the arguments Bundle, so they are restored when the framework recreates
     * the fragment.
     */
    public static GuideCalendarFragment newInstance(long userId, int tourId, String userTitle) {
        Bundle args = new Bundle();
        args.putLong(KEY_USER_ID, userId);
        args.putInt(KEY_TOUR_ID, tourId);
        args.putString(KEY_USER_TITLE, userTitle);
        GuideCalendarFragment fragment = new GuideCalendarFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        // Null when the fragment was built without newInstance; the fields then keep their
        // defaults of 0 and null.
        if (extras != null) {
            userId = extras.getLong(KEY_USER_ID);
            mUserTitle = extras.getString(KEY_USER_TITLE);
            mSelectedTourId = extras.getInt(KEY_TOUR_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guide_calendar, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prepareUi(view);
    }

    @Override
    protected void prepareUi(@NonNull View layoutView) {
        mCalendarViewContainer = layoutView.findViewById(R.id.child_fragment_second_container);
        mBackBtn = (Button) layoutView.findViewById(R.id.toolbar_btn_back);
        mBackBtn.setOnClickListener(this);
        mTitleTextView = (TextView) layoutView.findViewById(R.id.content_title);
        // An empty or missing title leaves the layout's own text in place.
        if (!TextUtils.isEmpty(mUserTitle)) {
            mTitleTextView.setText(mUserTitle);
        }
        mRightTopSwitchBtn = (CalendarIconButton) layoutView.findViewById(R.id.toolbar_btn_calendar);
        mRightTopSwitchBtn.setOnClickListener(this);
        // The availability calendar for the same user lives in the container that the toolbar
        // switch shows and hides.
        replaceFragment(R.id.child_fragment_second_container, MainAvailabilityFragment.getInstance(userId), false);

        mListView = (GuidebaseFancyListView) layoutView.findViewById(R.id.guide_trips_listview);
        mListView.addGuidebaseFancyListListener(this);
        mAdapter = new GuideTripsAdapter(getActivity());
        mAdapter.setShowGrayscaleImage(true);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Placeholder rows (id -1) ignore clicks. For other rows, a click on a row that is
                // not the expanded one only scrolls to it, and a click on the expanded row opens a
                // screen.
                ListingData mListingData = mAdapter.getItem(position);

                if (mListingData.getId() != -1) {
                    if (position != mExpandedViewPosition) {
                        smoothScrollToPosition(position);
                    } else {
                        // The profile owner gets edit screens and other users get read-only detail
                        // screens.
                        if (UserSession.getInstance().isMyProfile(userId)) {
                            // Locale.ENGLISH keeps the upper-casing independent of the device
                            // locale. A null type throws NullPointerException, and a type with no
                            // matching constant throws IllegalArgumentException.
                            CellOfferType workType = CellOfferType.valueOf(mListingData.getType().toUpperCase(Locale.ENGLISH));
                            // LISTING opens the availability editor; any other type is treated as
                            // a trip.
                            if (workType == CellOfferType.LISTING) {
                                AddEditListingActivity.startActivityEditAvailability(getActivity(), mListingData);
                            } else {
                                AddEditListingActivity.startActivityEditTrip(getActivity(), mListingData);
                            }
                        } else {
                            CellOfferType workType = CellOfferType.valueOf(mListingData.getType().toUpperCase(Locale.ENGLISH));
                            if (workType == CellOfferType.LISTING) {
                                GuideListingDetailsActivity.startActivityListingDetails(getActivity(), mListingData.getId(), (int) userId);
                            } else {
                                GuideListingDetailsActivity.startActivityTripDetails(getActivity(), mListingData.getId(), (int) userId);
                            }
                        }
                    }
                }
            }
        });
        // The adapter is attached while still empty; rows appear only after the asynchronous
        // request below returns.
        mListView.setAdapter(mAdapter);

        requestTrips();
    }

    @Override
    protected void prepareData() {

    }

    @Override
    public void onClick(View view) {
        if (view == mBackBtn) {
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.stay, R.anim.translate_right_out);
        } else if (view == mRightTopSwitchBtn) {
            // The current mode is read from the button's own text: the calendar icon shows the
            // calendar and switches the icon to list, and any other text reverses this.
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
                // The response can arrive after the fragment is detached; getActivity is then null
                // and the data is dropped.
                if (getActivity() == null) {
                    return;
                }

                //Add placeholder items (id -1) at the end of the list
                data.add(new ListingData(-1));
                data.add(new ListingData(-1));
                data.add(new ListingData(-1));

                /** Screens with bigger heights */
                if (ScreenUtils.getScreenHeight(getActivity()) > 2000) {
                    // Screens taller than 2000px get a fourth placeholder, e.g. 2200px gives four
                    // padding rows and 1920px gives three.
                    data.add(new ListingData(-1));
                }

                //Drop tours whose end date has already passed
                List<ListingData> activeAndNextTrips = new ArrayList<>();
                // Placeholder rows go through the same filter; any row whose end date parses to
                // null counts as not passed and is kept.
                for (ListingData listingData : data) {
                    if (!hasTourPassed(DateTimeUtils.stringToDate(listingData.getDate_to()))) {
                        activeAndNextTrips.add(listingData);
                    }
                }

                mAdapter.addData(activeAndNextTrips);
                // The adapter is set again after the data changes, and then the list is told to
                // refresh with it.
                mListView.setAdapter(mAdapter);
                mListView.invalidateList(mAdapter);
                mAdapter.getPositionForSelectedTour(mSelectedTourId);
            }

            @Override
            public void onError(Object error) {
                // Request failures are reported to the user as a toast.
                VolleyErrorHelper.handleErrorWithToast(error, getActivity());
            }
        };

        Ballista.getInstance(getActivity()).requestUserListings(String.valueOf(userId), mResponseListener);
    }


    /**
     * Starts at 0, so before any expand callback a click on row 0 is treated as a click on the
     * expanded row.
     */
    private int mExpandedViewPosition;

    @Override
    public void onViewExpanding(View view, int viewPosition) {
        mExpandedViewPosition = viewPosition;
    }

    @Override
    public void onViewExpanded(int viewPosition) {
        mExpandedViewPosition = viewPosition;
    }

    /**
     * The null guard covers calls before prepareUi has looked up the list; both the target and the
     * current expanded position are passed so the list can scroll relative to the open row.
     */
    private void smoothScrollToPosition(int position) {
        if (mListView != null) {
            mListView.smoothScrollToPosition(position, mExpandedViewPosition);
        }
    }

    /**
     * A null date is logged and counted as not passed. Otherwise the tour has passed only when now
     * is strictly after its end, e.g. an end of 10:00 with now at 10:01 gives true, and now at
     * exactly 10:00 gives false.
     */
    private boolean hasTourPassed(Date tourEndDate) {
        boolean passed;
        if (tourEndDate == null) {
            Log.e("date", "null");
            passed = false;
        } else {
            Date currentDate = new Date(System.currentTimeMillis());
            passed = currentDate.after(tourEndDate);
        }
        return passed;
    }

}

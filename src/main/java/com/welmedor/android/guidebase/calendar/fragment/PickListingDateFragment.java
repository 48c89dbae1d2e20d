/*
 * Lets the user pick a start and end date on a calendar and then either returns them to the
 * calling activity or opens AddEditListingActivity for a new availability or trip. The factories
 * store an integer type and, for editing, a listing with a DateToChangeType; onCreate reads these
 * back, and prepareUi chooses which CalendarMainFragment to host. Dates passed to onDateSelected
 * drive a two-step state in the picker view, updating the title, the prompt and the next button,
 * while onNothingSelected resets all of it. The next button only responds after
 * updateNextBtnState(true). onClick then branches on the type: 15 returns a result intent, while 5
 * and 10 start the editor.
 */
package com.welmedor.android.guidebase.calendar.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.welmedor.android.cobecalendar.cobe.OnCalendarItemSelectedListener;
import com.welmedor.android.cobecalendar.cobe.model.CellModel;
import com.welmedor.android.cobecalendar.square.CalendarPickerView;
import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.availability.activity.AddEditListingActivity;
import com.welmedor.android.guidebase.base.fragment.BaseFragment;
import com.welmedor.android.guidebase.common.views.BookingDatePickerView;
import com.welmedor.android.guidebase.common.views.TypefaceButton;
import com.welmedor.android.guidebase.common.views.TypefaceTextView;
import com.welmedor.android.guidebase.core.volley.usersession.UserSession;
import com.welmedor.android.guidebase.model.entities.rest.listings.ListingData;

import java.util.Date;

public class PickListingDateFragment extends BaseFragment
        implements OnCalendarItemSelectedListener, CalendarPickerView.OnDateSelectedListener, View.OnClickListener, CalendarMainFragment.OnListingDataItemSelectedListener {
    private BookingDatePickerView mBookingDateView;

    private TypefaceTextView mTitle;
    private TypefaceButton mNextButton;
    /**
     * Set to -1 when there are no arguments; onClick acts only on 15, 5 and 10.
     */
    private int mType;
    private TypefaceTextView mSelectDatesText;
    private View mDateContainerBottomView;
    private ListingData mListingDataToEdit;
    /**
     * Null unless built with newInstance; when set, the hosted calendar is built from the listing
     * and this value, and FIRST enables the next button after only a start date.
     */
    private DateToChangeType mChangeType;
    private static final String KEY_LISTING_DATA = "key_listing_data";
    private static final String KEY_DATE_TO_CHANGE = "key_date_to_change";

    /**
     * Stores the type, showMyListingData set to false and the two date strings under plain string
     * keys.
     */
    public static PickListingDateFragment getInstance(int type, String listingStartDate, String listingEndDate) {
        Bundle arguments = new Bundle();
        arguments.putInt("type", type);
        arguments.putBoolean("showMyListingData", false);
        arguments.putString("listingStartDate", listingStartDate);
        arguments.putString("listingEndDate", listingEndDate);
        PickListingDateFragment pickListingDateFragment = new PickListingDateFragment();
        pickListingDateFragment.setArguments(arguments);
        return pickListingDateFragment;
    }

    public static PickListingDateFragment getInstance(int type, boolean showMyListingData) {
        Bundle arguments = new Bundle();
        arguments.putInt("type", type);
        arguments.putBoolean("showMyListingData", showMyListingData);
        PickListingDateFragment pickListingDateFragment = new PickListingDateFragment();
        pickListingDateFragment.setArguments(arguments);
        return pickListingDateFragment;
    }

    /**
     * Fixes the type at 15, so pressing next returns the chosen dates as an activity result
     * instead of opening the editor.
     */
    public static PickListingDateFragment newInstance(@NonNull ListingData listingData,@NonNull PickListingDateFragment.DateToChangeType changeType) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(KEY_LISTING_DATA,listingData);
        arguments.putSerializable(KEY_DATE_TO_CHANGE,changeType);
        arguments.putInt("type", 15);
        PickListingDateFragment pickListingDateFragment = new PickListingDateFragment();
        pickListingDateFragment.setArguments(arguments);
        return pickListingDateFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mType = getArguments() != null ? getArguments().getInt("type") : -1;
        mListingDataToEdit=getArguments()!=null? (ListingData) getArguments().getSerializable(KEY_LISTING_DATA) : null;
        mChangeType=getArguments()!=null? (DateToChangeType) getArguments().getSerializable(KEY_DATE_TO_CHANGE) : null;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_listing, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prepareUi(view);
    }

    @Override
    protected void prepareUi(@NonNull View layoutView) {
        TypefaceButton mCancelBtn = (TypefaceButton) layoutView.findViewById(R.id.cancel);
        mCancelBtn.setOnClickListener(this);
        mTitle = (TypefaceTextView) layoutView.findViewById(R.id.toolbar_title);
        mSelectDatesText = (TypefaceTextView) layoutView.findViewById(R.id.select_dates_text);
        mSelectDatesText.setText(R.string.select_start_date);
        mDateContainerBottomView = layoutView.findViewById(R.id.container_date);
        mTitle.setText(R.string.select_start_date);
        mBookingDateView = (BookingDatePickerView) layoutView.findViewById(R.id.content_listing_date_picker);
        mNextButton = (TypefaceButton) layoutView.findViewById(R.id.content_listing_publish_button);
        // The button starts grey, without a listener and disabled, so nothing can be submitted
        // before a date is chosen.
        updateNextBtnState(false);
        long userId = UserSession.getInstance().getId();
        // With a change type the child gets the listing and that type; otherwise it is built from
        // the user id and mType alone.
        CalendarMainFragment fragment =mChangeType!=null?CalendarMainFragment.newInstance(userId,mListingDataToEdit,mChangeType): CalendarMainFragment.newInstance(userId, false, mType);
        fragment.setOnListingDataItemSelectedListener(this);
        replaceChildFragment(R.id.fragment_child_container,fragment,false);
    }

    @Override
    protected void prepareData() {

    }

    @Override
    public void onCalendarItemSelected(@NonNull CellModel calendarItem) {

    }

    @Override
    public void onDateSelected(Date date) {
        // With no start yet, this date becomes the start, both texts switch to the end-date prompt
        // and the bottom container slides in over 400 ms. Fill-after keeps it at the animation's
        // final position.
        if ( mBookingDateView.getFirstDate()==null){
            mBookingDateView.setStartDate(date);
            mTitle.setText(R.string.select_end_date);
            mSelectDatesText.setText(R.string.select_end_date);
            Animation translate= AnimationUtils.loadAnimation(getActivity(), R.anim.translate_down_in);
            translate.setDuration(400);
            translate.setFillEnabled(true);
            translate.setFillAfter(true);
            // For example, when only the first date is being edited, a start alone is enough to
            // confirm, so the button turns red now; for BOTH or null it stays grey until an end
            // date is picked.
            updateNextBtnState(mChangeType == DateToChangeType.FIRST);
            mDateContainerBottomView.startAnimation(translate);
            mDateContainerBottomView.setVisibility(View.VISIBLE);
        } else {
            // An end date earlier than the start clears both dates and disables the button; an
            // equal date is not before the start, so it becomes the end.
            if (date.before( mBookingDateView.getFirstDate())){
                mBookingDateView.clearDates();
                updateNextBtnState(false);
                mTitle.setText(R.string.select_start_date);
                mSelectDatesText.setText(R.string.select_start_date);
                Toast.makeText(getActivity(),getString(R.string.last_date_cannot_be_before),Toast.LENGTH_LONG).show();
            }else {
                mBookingDateView.setEndDate(date);
                mTitle.setText(R.string.confirm_dates);
                mSelectDatesText.setText(R.string.confirm_dates);
                updateNextBtnState(true);
            }
        }
    }

    @Override
    public void onListingDataItemSelected(@NonNull ListingData item) {

    }

    @Override
    public void onNothingSelected() {
        // The slide-out animation only plays if the container is showing. INVISIBLE keeps its
        // layout space, unlike the GONE used by the filter screen.
        if (mDateContainerBottomView.getVisibility()==View.VISIBLE){
            Animation translate= AnimationUtils.loadAnimation(getActivity(), R.anim.translate_down_out);
            translate.setFillEnabled(false);
            translate.setDuration(2000);
            mDateContainerBottomView.startAnimation(translate);
            mDateContainerBottomView.setVisibility(View.INVISIBLE);
        }

            // The reset runs whether or not the container was visible, returning to the same state
            // prepareUi sets up.
            mBookingDateView.clearDates();
            mTitle.setText(R.string.select_start_date);
            mSelectDatesText.setText(R.string.select_start_date);
            updateNextBtnState(false);
    }

    @Override
    public void onDateUnselected(Date date) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.cancel:
                getActivity().finish();
                // Called right after finish so the exit uses the slide-right transition instead of
                // the default one.
                getActivity().overridePendingTransition(R.anim.stay,R.anim.translate_right_out);
                break;

            case R.id.content_listing_publish_button:
                Date mStartDate = mBookingDateView.getFirstDate();
                Date mEndDate = mBookingDateView.getEndDate();
                // Type 15 needs only a start date; the end is added only when present, so a caller
                // must handle a missing endDate extra. Both are put as Serializable Date extras.
                if (mType==15){
                    if (mStartDate==null){
                        Toast.makeText(getActivity(),getString(R.string.fill_start_date),Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent=new Intent();
                    intent.putExtra("startDate",mStartDate);
                    if (mEndDate!=null) intent.putExtra("endDate",mEndDate);
                    getActivity().setResult(Activity.RESULT_OK,intent);
                    getActivity().finish();
                    return;
                }
                // Types 5 and 10 need both dates; any other type with both dates set does nothing
                // here.
                if (mStartDate !=null&& mEndDate!=null) {
                    if (mType==5){
                        AddEditListingActivity.startActivityCreateNewAvailability(getActivity(), mStartDate, mEndDate);
                        getActivity().finish();
                    }
                    else if (mType==10){
                        AddEditListingActivity.startActivityCreateNewTrip(getActivity(), mStartDate, mEndDate);
                        getActivity().finish();
                    }
                }
                else {
                    Toast.makeText(getActivity(),getString(R.string.fill_dates),Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }
    @Override
    public void onListingChanged() {

    }

    /**
     * Colour, listener and enabled flag change together: active means red, handled by this
     * fragment and enabled; inactive means silver, no listener and disabled.
     */
    private void updateNextBtnState(boolean active) {
        mNextButton.setBackgroundColor(getResources()
                .getColor(active ? R.color.sunrise_red : R.color.silver));
        mNextButton.setOnClickListener(active ? this : null);
        mNextButton.setEnabled(active);
    }
    /**
     * FIRST lets a start date alone enable the next button, while BOTH also needs an end date; it
     * is stored in the arguments as a Serializable.
     */
    public enum DateToChangeType {FIRST, BOTH}

}

/*
 * Lets the user pick a date range and a verified-guides preference for filtering search results,
 * then announces the choice on the default EventBus. A CalendarMainFragment is placed in the child
 * container, and this fragment registers itself as its listener. Each date passed to
 * onDateSelected drives a two-step picker: the first sets the start date, and a later one sets the
 * end date or resets the range if it falls earlier. When the listing passed in has both dates,
 * they are replayed through that same path during setup so the picker opens prefilled. The publish
 * button saves the switch state to preferences and posts a FilterDateEvent with whatever dates the
 * picker holds.
 */
package com.welmedor.android.guidebase.calendar.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welmedor.android.cobecalendar.cobe.OnCalendarItemSelectedListener;
import com.welmedor.android.cobecalendar.cobe.model.CellModel;
import com.welmedor.android.cobecalendar.square.CalendarPickerView;
import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.fragment.BaseFragment;
import com.welmedor.android.guidebase.common.utils.Logger;
import com.welmedor.android.guidebase.common.views.BookingDatePickerView;
import com.welmedor.android.guidebase.common.views.TypefaceButton;
import com.welmedor.android.guidebase.common.views.TypefaceTextView;
import com.welmedor.android.guidebase.core.volley.prefs.CorePreferences;
import com.welmedor.android.guidebase.core.volley.usersession.UserSession;
import com.welmedor.android.guidebase.model.entities.rest.listings.ListingData;
import com.welmedor.android.guidebase.search.events.FilterDateEvent;
import com.welmedor.android.guidebase.search.events.FragmentChangedEvent;
import com.welmedor.android.guidebase.search.events.FragmentType;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FilterCalendarDateFragment extends BaseFragment
        implements OnCalendarItemSelectedListener, CalendarPickerView.OnDateSelectedListener, View.OnClickListener, CalendarMainFragment.OnListingDataItemSelectedListener {
    /**
     * Parses the listing's date_from and date_to strings in year-month-day form; the fixed locale
     * keeps parsing independent of the device locale.
     */
    private final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    private BookingDatePickerView mBookingDateView;

    private SwitchCompat mVerifiedGuidesSwitch;

    private TextView mSelectDatesText;
    private View mDateContainerBottomView;
    /**
     * Read from the arguments in onCreate and may be null; it decides whether the verified-guides
     * row is shown and whether dates are prefilled.
     */
    private ListingData mListingDataToEdit;
    private static final String KEY_LISTING_DATA = "key_listing_data";


    /**
     * A null listing is allowed; it is stored as a Serializable under KEY_LISTING_DATA so it
     * survives fragment recreation and is read back in onCreate.
     */
    public static FilterCalendarDateFragment newInstance(@Nullable ListingData listingData) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(KEY_LISTING_DATA,listingData);
        FilterCalendarDateFragment filterFragment = new FilterCalendarDateFragment();
        filterFragment.setArguments(arguments);
        return filterFragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListingDataToEdit=getArguments()!=null? (ListingData) getArguments().getSerializable(KEY_LISTING_DATA) : null;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filter_calendar_date, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prepareUi(view);
    }

    @Override
    protected void prepareUi(@NonNull View layoutView) {
        View mVerifiedGuidesView = layoutView.findViewById(R.id.content_verified_guides_root);
        mVerifiedGuidesSwitch = (SwitchCompat) layoutView.findViewById(R.id.content_verified_guides_switch);
        mDateContainerBottomView = layoutView.findViewById(R.id.container_date);
        // The switch starts from the stored preference and is written back only when the publish
        // button is pressed.
        mVerifiedGuidesSwitch.setChecked(CorePreferences.getShowOnlyVerifiedGuides(getActivity()));
        mSelectDatesText = (TypefaceTextView) layoutView.findViewById(R.id.select_dates_text);
        mSelectDatesText.setText(R.string.select_start_date);
        mBookingDateView = (BookingDatePickerView) layoutView.findViewById(R.id.content_listing_date_picker);
        TypefaceButton mNextButton = (TypefaceButton) layoutView.findViewById(R.id.content_listing_publish_button);
        mNextButton.setOnClickListener(this);
        // An absent listing yields an empty type, so both the null and the empty case hide the
        // row; only "listing", in any letter case, shows it.
        String mType=mListingDataToEdit!=null? mListingDataToEdit.getType():"";
        if (!TextUtils.isEmpty(mType)){
            if (mType.equalsIgnoreCase("listing")){
                mVerifiedGuidesView.setVisibility(View.VISIBLE);
                mVerifiedGuidesView.setOnClickListener(this);
            }
            else {
                mVerifiedGuidesView.setVisibility(View.GONE);
                // Dropping the listener means a tap on the hidden row can never toggle the switch.
                mVerifiedGuidesView.setOnClickListener(null);
            }
        }
        else {
            mVerifiedGuidesView.setVisibility(View.GONE);
            mVerifiedGuidesView.setOnClickListener(null);
        }

        long userId = UserSession.getInstance().getId();
        CalendarMainFragment fragment = CalendarMainFragment.newInstance(userId, mListingDataToEdit,
                false, 15, true,false);

        // Order matters: with an empty picker the first call sets the start and the second sets
        // the end, or clears both if date_to is earlier. If only date_to fails to parse, the start
        // stays set and the prompt asks for an end date.
        if (mListingDataToEdit!=null &&!TextUtils.isEmpty(mListingDataToEdit.getDate_from()) && !TextUtils.isEmpty(mListingDataToEdit.getDate_to())){
            try {
                onDateSelected(formatter.parse(mListingDataToEdit.getDate_from()));
                onDateSelected(formatter.parse(mListingDataToEdit.getDate_to()));
            }catch (Exception e){
                Logger.doLogException(e);
            }
        }
        // The listener is set before the child fragment is added, so it is in place once the child
        // is attached.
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
        if ( mBookingDateView.getFirstDate()==null){
            mBookingDateView.setStartDate(date);
            mSelectDatesText.setText(R.string.select_end_date);
            mDateContainerBottomView.setVisibility(View.VISIBLE);
        } else {
            // An end date equal to the start is not before it, so a one-day range is accepted as
            // the end date.
            if (date.before( mBookingDateView.getFirstDate())){
                mSelectDatesText.setText(R.string.select_start_date);
                mBookingDateView.clearDates();
                Toast.makeText(getActivity(),R.string.last_date_cannot_be_before,Toast.LENGTH_LONG).show();
            }else {
                mSelectDatesText.setText(R.string.confirm_dates);
                mBookingDateView.setEndDate(date);
            }
        }
    }

    @Override
    public void onListingDataItemSelected(@NonNull ListingData item) {

    }

    @Override
    public void onNothingSelected() {
                // Resets the picker, prompt and bottom container to their initial state, the same
                // state prepareUi leaves when no dates are prefilled.
                mDateContainerBottomView.setVisibility(View.GONE);
                mBookingDateView.clearDates();
                mSelectDatesText.setText(R.string.select_start_date);
    }

    @Override
    public void onDateUnselected(Date date) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.content_verified_guides_root:
                mVerifiedGuidesSwitch.setChecked(!mVerifiedGuidesSwitch.isChecked());
                break;
            case R.id.content_listing_publish_button:
                // Either date can be null if the user has not finished picking; the event is
                // posted anyway.
                Date mStartDate = mBookingDateView.getFirstDate();
                Date mEndDate = mBookingDateView.getEndDate();
                boolean showVerifiedGuides = mVerifiedGuidesSwitch.isChecked();
                // The preference is saved before posting, so receivers reading CorePreferences see
                // the new value.
                CorePreferences.saveShowOnlyVerifiedGuides(getActivity(), showVerifiedGuides);
                EventBus.getDefault().post(new FilterDateEvent(mStartDate, mEndDate, showVerifiedGuides));
                break;
        }

    }

    @Override
    public void onListingChanged() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted on every resume, not only the first, so listeners learn the filter screen is in
        // front again after returning to it.
        EventBus.getDefault().post(new FragmentChangedEvent(FragmentType.FILTER));

    }
}

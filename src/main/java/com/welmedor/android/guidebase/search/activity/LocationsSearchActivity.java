/*
 * Runs a guide search screen for a chosen location, a set of sport activities and an optional date
 * range. Results show in a list fragment, and a map fragment in a separate container is revealed
 * by hiding the list. Search parameters come from the launch extras in onCreate. They then change
 * through the where and what pickers started for result, through EventBus events from the date
 * filter calendar, and through map position callbacks. Each change is stored in this activity's
 * fields and pushed to whichever fragments exist through updateSearch. mFragmentType records which
 * panel is in front, which decides the visible search bar and how back presses behave.
 */
package com.welmedor.android.guidebase.search.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.welmedor.android.cobecalendar.cobe.model.CellOfferType;
import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.activity.BaseActivity;
import com.welmedor.android.guidebase.calendar.fragment.FilterCalendarDateFragment;
import com.welmedor.android.guidebase.common.animations.CobeAnimationUtils;
import com.welmedor.android.guidebase.common.utils.DateTimeUtils;
import com.welmedor.android.guidebase.common.utils.Logger;
import com.welmedor.android.guidebase.common.utils.StringUtils;
import com.welmedor.android.guidebase.common.views.TypefaceButton;
import com.welmedor.android.guidebase.core.volley.prefs.CorePreferences;
import com.welmedor.android.guidebase.model.entities.rest.LocationSearchModel;
import com.welmedor.android.guidebase.model.entities.rest.SportActivity;
import com.welmedor.android.guidebase.model.entities.rest.listings.ListingData;
import com.welmedor.android.guidebase.search.events.ActivitiesSelectedEvent;
import com.welmedor.android.guidebase.search.events.FilterDateEvent;
import com.welmedor.android.guidebase.search.events.FilterPullEvent;
import com.welmedor.android.guidebase.search.events.FilterSavedEvent;
import com.welmedor.android.guidebase.search.events.FragmentChangedEvent;
import com.welmedor.android.guidebase.search.events.FragmentType;
import com.welmedor.android.guidebase.search.events.ResetDatesEvent;
import com.welmedor.android.guidebase.search.fragment.LocationsSearchGuidesListFragment;
import com.welmedor.android.guidebase.search.fragment.LocationsSearchGuidesMapFragment;
import com.welmedor.android.guidebase.search.listeners.OnMapPositionChangedListener;
import com.google.android.gms.maps.MapsInitializer;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationsSearchActivity extends BaseActivity implements View.OnClickListener, OnMapPositionChangedListener {

    private static final String TAG_LIST_FRAGMENT = "list_fragment_tag";
    public static final String KEY_SEARCH_TYPE = "key_search_type";
    public static final int KEY_SEARCH_TYPE_AVAILABILITY = 1;
    public static final int KEY_SEARCH_TYPE_TRIP = 2;
    /**
     * Holds KEY_SEARCH_TYPE_AVAILABILITY or KEY_SEARCH_TYPE_TRIP as read from the launch extras.
     * It decides whether the calendar filter works with listing or trip data.
     */
    private int mSearchParamType;
    private static final String TAG_MAP_FRAGMENT = "map_fragment_tag";
    /**
     * Comma-separated ids of mSelectedActivities, rebuilt by createSearchParamActivities. It stays
     * null until a selection is applied from the extras or from the what picker.
     */
    private String mSearchParamActivities;
    /**
     * Location string built from the model's coordinates at launch. onMapPositionChanged later
     * replaces it with the string the map reports.
     */
    private String mSearchParamFormattedLocation;
    /**
     * Starts as GUIDES_LIST because the list fragment is the first panel shown. Events and the
     * filter buttons reassign it afterwards.
     */
    private FragmentType mFragmentType = FragmentType.GUIDES_LIST;
    /**
     * Request codes that let onActivityResult tell which picker returned.
     */
    private static final int REQUEST_SELECT_WHAT_ACTIVITY = 111;
    private static final int REQUEST_SELECT_WHERE_ACTIVITY = 112;
    /**
     * Final and only ever cleared and refilled. The same instance is therefore what gets passed to
     * the what picker to pre-select items.
     */
    private final ArrayList<SportActivity> mSelectedActivities = new ArrayList<>();
    private TypefaceButton mWhatButton;
    private Button mWhereButton;
    private View mSearchBarRegular;
    private View mSearchBarFilter;
    private TypefaceButton mRightButton;
    /**
     * Both dates are null until a FilterDateEvent arrives. The calendar opens pre-filled only when
     * both are set.
     */
    private Date mFilterDateFrom;
    private Date mFilterDateTo;
    private LocationSearchModel mLocationSearchModel;
    /**
     * Cached copy of the preference, re-read by updateShowOnlyVerifiedGuides just before each use.
     */
    private boolean mFilterShowVerifiedGuides;
    /**
     * Fixed English locale, so the yyyy-MM-dd text does not depend on the device locale. It is
     * used only to pre-fill the calendar's ListingData.
     */
    private final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_locations);
        // Initializes the Google Maps classes up front, before any map fragment is created.
        MapsInitializer.initialize(this);
        // Views must be bound before the extras are read, because fillDataWithExtras can call
        // updateWhatTitle, which writes to mWhatButton.
        prepareUi();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fillDataWithExtras(extras);
        }
        // Without a location no list fragment is added. switchMapFragment then finds nothing to
        // toggle, and updateSearch returns at once.
        if (mLocationSearchModel != null) {
            mSearchParamFormattedLocation = StringUtils.getFormattedLocation(mLocationSearchModel.getLat(), mLocationSearchModel.getLng());

            replaceFragment(R.id.fragment_container,
                    LocationsSearchGuidesListFragment.newInstance(mSearchParamFormattedLocation, mSearchParamActivities, mSearchParamType), TAG_LIST_FRAGMENT);
            if (!TextUtils.isEmpty(mLocationSearchModel.getName())) {
                mWhereButton.setText(mLocationSearchModel.getName());
            }
        }
    }

    /**
     * Reads the selected activities, the location and the search type from the launch extras. An
     * empty activity selection is ignored here, so the what button keeps its placeholder text.
     */
    private void fillDataWithExtras(@NonNull Bundle extras) {
        if (extras.containsKey(LocationsWhatActivity.KEY_SELECTED_ACTIVITIES)) {
            Serializable serializable = extras.getSerializable(LocationsWhatActivity.KEY_SELECTED_ACTIVITIES);
            // The instanceof test also rejects a missing or null value.
            if (serializable instanceof ActivitiesSelectedEvent) {
                ActivitiesSelectedEvent e = (ActivitiesSelectedEvent) serializable;
                if (!e.getWhatActivities().isEmpty()) {
                    mSelectedActivities.clear();
                    mSelectedActivities.addAll(e.getWhatActivities());
                    updateWhatTitle();
                }
            }
        }
        if (extras.containsKey("key_search_param_location")) {
            Serializable serializable = extras.getSerializable("key_search_param_location");
            if (serializable instanceof LocationSearchModel) {
                mLocationSearchModel = (LocationSearchModel) serializable;
            }
        }
        // Falls back to availability search when the caller sent no type.
        mSearchParamType = extras.getInt(KEY_SEARCH_TYPE, KEY_SEARCH_TYPE_AVAILABILITY);
    }

    /**
     * Binds the search bar views and routes all six buttons to onClick. The left, close and reset
     * buttons stay local because only their clicks matter.
     */
    private void prepareUi() {
        mSearchBarRegular = findViewById(R.id.search_bar_regular);
        mSearchBarFilter = findViewById(R.id.search_bar_filter);
        this.mWhereButton = (TypefaceButton) findViewById(R.id.extended_search_bar_top_button);
        TypefaceButton mLeftButton = (TypefaceButton) findViewById(R.id.extended_search_bar_left_button);
        this.mWhatButton = (TypefaceButton) findViewById(R.id.extended_search_bar_bottom_button);
        mRightButton = (TypefaceButton) findViewById(R.id.extended_search_bar_right_button);
        TypefaceButton mSearchFilterCloseButton = (TypefaceButton) findViewById(R.id.search_filter_close_button);
        TypefaceButton mSearchFilterResetButton = (TypefaceButton) findViewById(R.id.search_filter_reset_button);
        mWhereButton.setOnClickListener(this);
        mWhatButton.setOnClickListener(this);
        mLeftButton.setOnClickListener(this);
        mRightButton.setOnClickListener(this);
        mSearchFilterCloseButton.setOnClickListener(this);
        mSearchFilterResetButton.setOnClickListener(this);
        ensureSearchBar();
    }

    /**
     * Maps the panel type to bar visibility. List and map show the regular bar, filter shows the
     * filter bar, and the activities list hides both. INVISIBLE keeps the bars' layout space. It
     * runs only from prepareUi, and later switches use CrossFade instead.
     */
    private void ensureSearchBar() {
        if (mFragmentType == FragmentType.GUIDES_LIST) {
            mSearchBarRegular.setVisibility(View.VISIBLE);
            mSearchBarFilter.setVisibility(View.INVISIBLE);
        } else  if (mFragmentType == FragmentType.FILTER) {
            mSearchBarRegular.setVisibility(View.INVISIBLE);
            mSearchBarFilter.setVisibility(View.VISIBLE);
        } else if (mFragmentType == FragmentType.ACTIVITIES_LIST) {
            mSearchBarRegular.setVisibility(View.INVISIBLE);
            mSearchBarFilter.setVisibility(View.INVISIBLE);
        } else if (mFragmentType == FragmentType.MAP) {
            mSearchBarRegular.setVisibility(View.VISIBLE);
            mSearchBarFilter.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Toggles list and map by hiding or showing the list fragment, which is looked up by tag. The
     * right button is relabelled with the icon of the view it would switch to next.
     */
    private void switchMapFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_LIST_FRAGMENT);

        if (fragment != null) {
            FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
            mFragmentTransaction.setCustomAnimations(R.anim.translate_down_in, R.anim.translate_down_out);
            // When the list is visible, the map is created or refreshed before the list is hidden,
            // so it shows current parameters when revealed.
            if (fragment.isVisible()) {
                tryToLoadMapFragment();
                mRightButton.setText(R.string.icon_font_list);
                mFragmentTransaction.hide(fragment);
            } else {
                mRightButton.setText(R.string.icon_font_map);
                mFragmentTransaction.show(fragment);
            }
            mFragmentTransaction.commit();
        }
    }

    /**
     * On first use, adds a map fragment whose arguments carry every current search parameter, with
     * dates as yyyy-MM-dd strings or null. Later calls reuse the existing fragment and push the
     * parameters through updateLocation, catching up on changes made while the list was shown. An
     * IllegalStateException from the fragment manager is logged instead of thrown.
     */
    private void tryToLoadMapFragment() {
        try {
            if (getSupportFragmentManager().findFragmentByTag(TAG_MAP_FRAGMENT) == null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                Bundle args = new Bundle();
                args.putInt(LocationsSearchActivity.KEY_SEARCH_TYPE, mSearchParamType);
                args.putSerializable("BUNDLE_KEY_LOCATION", mLocationSearchModel);
                args.putString("bundle_key_activities", mSearchParamActivities);
                args.putString("bundle_key_date_from", mFilterDateFrom != null ? DateTimeUtils.formatDateYYYYMMDD(mFilterDateFrom) : null);
                args.putString("bundle_key_date_to", mFilterDateTo != null ? DateTimeUtils.formatDateYYYYMMDD(mFilterDateTo) : null);
                // The call both refreshes mFilterShowVerifiedGuides and returns the value for the
                // bundle.
                args.putBoolean("bundle_key_show_verified_guides", updateShowOnlyVerifiedGuides());
                transaction.replace(R.id.map_container,
                        LocationsSearchGuidesMapFragment.newInstance(args), TAG_MAP_FRAGMENT);
                transaction.commit();
            } else {
                LocationsSearchGuidesMapFragment mapFragment = (LocationsSearchGuidesMapFragment) getSupportFragmentManager().findFragmentByTag(TAG_MAP_FRAGMENT);
                if (mapFragment != null) {
                    String dateFrom = null;
                    String dateTo = null;

                    if (mFilterDateFrom != null) {
                        dateFrom = DateTimeUtils.formatDateYYYYMMDD(mFilterDateFrom);
                    }

                    if (mFilterDateTo != null) {
                        dateTo = DateTimeUtils.formatDateYYYYMMDD(mFilterDateTo);
                    }

                    // Refreshes the field so the value passed below matches the stored preference.
                    updateShowOnlyVerifiedGuides();
                    mapFragment.updateLocation(mLocationSearchModel, mSearchParamActivities, dateFrom, dateTo, mFilterShowVerifiedGuides);
                }
            }
        } catch (IllegalStateException e) {
            Logger.doLogException(e);
        }
    }

    /**
     * Re-reads the preference on every call so a change made elsewhere is picked up at the next
     * search update.
     */
    private boolean updateShowOnlyVerifiedGuides() {
        mFilterShowVerifiedGuides = CorePreferences.getShowOnlyVerifiedGuides(this);
        return mFilterShowVerifiedGuides;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here and registering in onResume limits event delivery to the time the
        // screen is in the foreground.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    /**
     * Takes Object, so EventBus delivers every posted type here on the main thread. The body
     * dispatches by instanceof, and any other type, such as ResetDatesEvent, falls through without
     * effect.
     */
    public void onEventMainThread(Object o) {
        // A filter pull swaps in the filter bar and slides up a calendar fragment. The ListingData
        // type is "listing" for availability search and "trip" otherwise.
        if (o instanceof FilterPullEvent) {
            mFragmentType = FragmentType.FILTER;
            CobeAnimationUtils.CrossFade(mSearchBarFilter, mSearchBarRegular);
            ListingData data = new ListingData();
            if (mSearchParamType == KEY_SEARCH_TYPE_AVAILABILITY) {
                data.setType("listing");
            } else {
                data.setType("trip");
            }
            // With either date missing, the calendar opens with only the type set.
            if (mFilterDateTo == null || mFilterDateFrom == null) {
                FilterCalendarDateFragment fragment = FilterCalendarDateFragment.newInstance(data);
                showFragmenWithSlideUpAnimation(R.id.fragment_container, fragment);
            } else {
                // With both dates set, the data gets id 1 and the two dates as yyyy-MM-dd strings.
                // Its type is then re-set from the CellOfferType enum.
                data.setId(1);
                data.setDate_from(formatter.format(mFilterDateFrom));
                data.setDate_to(formatter.format(mFilterDateTo));
                data.setType(mSearchParamType == KEY_SEARCH_TYPE_AVAILABILITY ? CellOfferType.LISTING.toString() : CellOfferType.TRIP.toString());
                FilterCalendarDateFragment fragment = FilterCalendarDateFragment.newInstance(data);
                showFragmenWithSlideUpAnimation(R.id.fragment_container, fragment);
            }
        } else if (o instanceof FilterSavedEvent) {
            // A saved filter returns to the regular bar and pops the calendar off the back stack.
            // It marks the activities list as current, so a later back press leaves the screen
            // instead of closing a filter.
            mFragmentType = FragmentType.ACTIVITIES_LIST;
            CobeAnimationUtils.CrossFade(mSearchBarRegular, mSearchBarFilter);
            getSupportFragmentManager().popBackStack();
        } else if (o instanceof FragmentChangedEvent) {
            // Takes the panel type reported by the fragment that sent the event.
            mFragmentType = ((FragmentChangedEvent)o).getmFragmentType();
            if (mFragmentType != FragmentType.GUIDES_LIST && mFragmentType == FragmentType.MAP) {
            }
        } else if (o instanceof FilterDateEvent) {
            // Chosen dates are stored, the calendar is closed, and the new range is pushed to the
            // list and map fragments through updateSearch.
            FilterDateEvent event = (FilterDateEvent) o;
            mFilterDateFrom = event.getStartDate();
            mFilterDateTo = event.getEndDate();
            updateShowOnlyVerifiedGuides();
            CobeAnimationUtils.CrossFade(mSearchBarRegular, mSearchBarFilter);
            getSupportFragmentManager().popBackStack();
            updateSearch();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.extended_search_bar_top_button:
                Intent whereIntent = LocationsWhereActivity.getLaunchIntent(this, true, false);
                startActivityForResult(whereIntent, REQUEST_SELECT_WHERE_ACTIVITY);
                overridePendingTransition(R.anim.translate_down_in, R.anim.stay);
                break;
            case R.id.extended_search_bar_left_button:
                // The left button leaves the screen with the same right-slide animation as a back
                // press.
                finish();
                overridePendingTransition(R.anim.translate_right_in, R.anim.translate_right_out);
                break;
            case R.id.extended_search_bar_bottom_button:
                // The current selection goes into the intent so the picker opens with those
                // activities already chosen. It allows multiple choices and no location request.
                Intent intent = LocationsWhatActivity.getLaunchIntent(this, false, mSelectedActivities, false, false);
                startActivityForResult(intent, REQUEST_SELECT_WHAT_ACTIVITY);
                overridePendingTransition(R.anim.translate_down_in, R.anim.stay);
                break;
            case R.id.extended_search_bar_right_button:
                switchMapFragment();
                break;
            case R.id.search_filter_reset_button:
                // This activity's own event handler ignores ResetDatesEvent, and mFilterDateFrom
                // and mFilterDateTo are left unchanged here.
                EventBus.getDefault().post(new ResetDatesEvent());
                break;
            case R.id.search_filter_close_button:
                // Closing the filter leaves the stored dates unchanged and does not re-run the
                // search.
                CobeAnimationUtils.CrossFade(mSearchBarRegular, mSearchBarFilter);
                getSupportFragmentManager().popBackStack();
                mFragmentType = FragmentType.ACTIVITIES_LIST;
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count > 0) {
            if (mFragmentType == FragmentType.FILTER) {
                CobeAnimationUtils.CrossFade(mSearchBarRegular, mSearchBarFilter);
                getSupportFragmentManager().popBackStack();
            } else {
                super.onBackPressed();
                finish();
                overridePendingTransition(R.anim.translate_right_in, R.anim.translate_right_out);
            }
        } else {
            super.onBackPressed();
            finish();
            overridePendingTransition(R.anim.translate_right_in, R.anim.translate_right_out);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == REQUEST_SELECT_WHAT_ACTIVITY) {
                Serializable serializable = data.getSerializableExtra(LocationsWhatActivity.KEY_SELECTED_ACTIVITIES);
                if (serializable instanceof ActivitiesSelectedEvent) {
                    ActivitiesSelectedEvent e = (ActivitiesSelectedEvent) serializable;
                    // Unlike the launch extras, an empty list is applied here. Deselecting
                    // everything resets the label to the placeholder and sets
                    // mSearchParamActivities to "".
                    if (e.getWhatActivities() != null) {
                        mSelectedActivities.clear();
                        mSelectedActivities.addAll(e.getWhatActivities());
                        updateWhatTitle();
                    }
                }
            }
            if (requestCode == REQUEST_SELECT_WHERE_ACTIVITY) {
                Serializable serializable = data.getSerializableExtra("key_search_param_location");
                if (serializable instanceof LocationSearchModel) {
                    // The location model is replaced whole, so any map-reported coordinates stored
                    // in the previous model are discarded.
                    mLocationSearchModel = (LocationSearchModel) serializable;
                    updateWhereTitle(mLocationSearchModel.getName());
                }
            }
            if (requestCode == REQUEST_SELECT_WHAT_ACTIVITY || requestCode == REQUEST_SELECT_WHERE_ACTIVITY) {
                updateSearch();
            }
        }
    }

    private void updateWhereTitle(@NonNull String name) {
        mWhereButton.setText(name);
    }

    @NonNull
    private String createSearchParamActivities(@NonNull List<SportActivity> activities) {
        StringBuilder mStringBuilder = new StringBuilder();
        for (SportActivity activity : activities) {
            if (mStringBuilder.length() == 0) {
                mStringBuilder.append(activity.getId());
            } else {
                mStringBuilder.append(",");
                mStringBuilder.append(activity.getId());
            }
        }
        mSearchParamActivities = mStringBuilder.toString();
        return mStringBuilder.toString();
    }

    /**
     * Refreshes the search parameter string, then picks one of three labels. Zero selections show
     * the placeholder in the muted colour. One or two show the names joined by ", ". More than two
     * show the first two names plus the count of the rest; for example, five activities give two
     * names and "3".
     */
    private void updateWhatTitle() {
        this.mSearchParamActivities = createSearchParamActivities(mSelectedActivities);

        int count = mSelectedActivities.size();
        if (count == 0) {
            mWhatButton.setText(R.string.what);
            mWhatButton.setTextColor(getResources().getColor(R.color.silverChalice));
        } else if (count > 2) {
            StringBuilder sb = new StringBuilder();
            for (SportActivity s : mSelectedActivities) {
                // Stops when the element whose first index is 2 is reached, so only two names are
                // appended.
                if (mSelectedActivities.indexOf(s) == 2) {
                    break;
                }
                sb.append(s.getName()).append(", ");
            }
            // Drops the trailing ", " that follows the last appended name. Each branch that runs
            // this has appended at least one name.
            sb = sb.delete(sb.length() - 2, sb.length());
            // The string resource is formatted with the names and the remaining count, then parsed
            // with Html.fromHtml so markup in it is applied.
            mWhatButton.setText(Html.fromHtml(String.format(getString(R.string.selected_activities), sb.toString(), String.valueOf(count - 2))));
            mWhatButton.setTextColor(getResources().getColor(R.color.mineShaft));
            sb.setLength(0);
        } else {
            StringBuilder sb = new StringBuilder();
            for (SportActivity s : mSelectedActivities) {
                sb.append(s.getName()).append(", ");
            }
            sb = sb.delete(sb.length() - 2, sb.length());
            mWhatButton.setText(sb.toString());
            mWhatButton.setTextColor(getResources().getColor(R.color.mineShaft));
            sb.setLength(0);
        }
    }

    /**
     * Does nothing without a location. Otherwise it formats the dates, refreshes the verified flag
     * and updates whichever of the list and map fragments exist. A map fragment not yet created
     * receives the same values later, when tryToLoadMapFragment builds it.
     */
    private void updateSearch() {
        if (mLocationSearchModel != null) {
            String dateFrom = null;
            String dateTo = null;

            if (mFilterDateFrom != null) {
                dateFrom = DateTimeUtils.formatDateYYYYMMDD(mFilterDateFrom);
            }

            if (mFilterDateTo != null) {
                dateTo = DateTimeUtils.formatDateYYYYMMDD(mFilterDateTo);
            }

            updateShowOnlyVerifiedGuides();

            LocationsSearchGuidesListFragment fragment = (LocationsSearchGuidesListFragment) getSupportFragmentManager().findFragmentByTag(TAG_LIST_FRAGMENT);
            if (fragment != null) {
                // Recomputed from the model, so coordinates moved by onMapPositionChanged reach
                // the list search.
                String formattedLocation = StringUtils.getFormattedLocation(mLocationSearchModel.getLat(), mLocationSearchModel.getLng());
                fragment.updateSearchParams(formattedLocation, mSearchParamActivities, dateTo, dateFrom, mFilterShowVerifiedGuides);
            }
            LocationsSearchGuidesMapFragment mapFragment = (LocationsSearchGuidesMapFragment) getSupportFragmentManager().findFragmentByTag(TAG_MAP_FRAGMENT);
            if (mapFragment != null) {
                mapFragment.updateLocation(mLocationSearchModel, mSearchParamActivities, dateFrom, dateTo, mFilterShowVerifiedGuides);
            }
        }
    }

    public String getSearchParamFormattedLocation() {
        return mSearchParamFormattedLocation;
    }

    @Override
    public void onMapPositionChanged(String newLocation, double lat, double lng) {
        mSearchParamFormattedLocation = newLocation;
        mLocationSearchModel.setLat(lat);
        mLocationSearchModel.setLng(lng);
    }
}

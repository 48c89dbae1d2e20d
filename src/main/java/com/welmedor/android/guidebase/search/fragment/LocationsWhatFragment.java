/*
 * Lets the user pick sport activities from a list and hands the choice on, either as a result to
 * the calling activity or by opening the locations search. onCreate reads the search type, two
 * flags and any preselected activities from the arguments. onViewCreated binds the views, then
 * onActivityCreated builds the adapter and loads the list, either from activities passed in the
 * arguments or from a network request. mSelectedActivities is shared state: updateTitleBar changes
 * it on each toggle and redraws the header and done button from it, and the done and single-pick
 * paths send it out.
 */
package com.welmedor.android.guidebase.search.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.fragment.BaseFragment;
import com.welmedor.android.guidebase.common.views.TypefaceButton;
import com.welmedor.android.guidebase.common.views.TypefaceTextView;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.core.volley.utils.VolleyErrorHelper;
import com.welmedor.android.guidebase.model.entities.rest.LocationSearchModel;
import com.welmedor.android.guidebase.model.entities.rest.SportActivity;
import com.welmedor.android.guidebase.search.activity.LocationsSearchActivity;
import com.welmedor.android.guidebase.search.activity.LocationsWhatActivity;
import com.welmedor.android.guidebase.search.adapter.WhatActivitiesAdapter;
import com.welmedor.android.guidebase.search.events.ActivitiesSelectedEvent;

import java.util.ArrayList;
import java.util.List;

public class LocationsWhatFragment extends BaseFragment
        implements AdapterView.OnItemClickListener, View.OnClickListener, WhatActivitiesAdapter.OnToggleChangeListener {
    /**
     * Current selection in insertion order. The header shows names in this order, and the list is
     * passed to the adapter as its selected set, so it must be filled in onCreate before
     * prepareData runs.
     */
    private final ArrayList<SportActivity> mSelectedActivities = new ArrayList<>();
    private ListView mListView;
    private WhatActivitiesAdapter mAdapter;
    private TypefaceButton mDoneButton;
    private TypefaceTextView mTitle;
    /**
     * When true, the done button opens the locations search instead of returning a result to the
     * caller.
     */
    private boolean mStartMainSearch = false;
    /**
     * When true, a single tap finishes the screen with only the tapped activity as the result.
     */
    private boolean singleOnly;
    private int mSearchType;

    public LocationsWhatFragment() {
    }

    /**
     * A non-null bundle is always set, so a null args still leaves every key read in onCreate at
     * its default.
     */
    public static LocationsWhatFragment newInstance(Bundle args) {
        LocationsWhatFragment fragment = new LocationsWhatFragment();
        fragment.setArguments(args == null ? new Bundle() : args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to the availability search type when no type was passed; the value is only
        // forwarded to the search activity on done.
        mSearchType = getArguments() != null ? getArguments().getInt("key_search_type", LocationsSearchActivity.KEY_SEARCH_TYPE_AVAILABILITY) : LocationsSearchActivity.KEY_SEARCH_TYPE_AVAILABILITY;

        mStartMainSearch = getArguments() != null && getArguments().getBoolean("key_start_main_search");

        // A preselection replaces the list only when it is non-empty; otherwise the list keeps its
        // initial empty state.
        final ActivitiesSelectedEvent e = getArguments() != null ? (ActivitiesSelectedEvent) getArguments()
                .getSerializable("key_selected_activities") : null;
        if(e != null && !e.getWhatActivities().isEmpty()){
            mSelectedActivities.clear();
            mSelectedActivities.addAll(e.getWhatActivities());
        }

        singleOnly = getArguments() != null && getArguments().getBoolean("key_single_only");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_activities, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prepareUi(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is built here, after onViewCreated has found mListView through prepareUi,
        // because prepareData sets the adapter on that list view.
        mAdapter = new WhatActivitiesAdapter(getActivity());
        mAdapter.addOnToggleChangeListenre(this);
        prepareData();
    }

    @Override
    protected void prepareUi(@NonNull View layoutView) {
        mListView = (ListView) layoutView.findViewById(R.id.adapter_view);
        mTitle = (TypefaceTextView) layoutView.findViewById(R.id.header_what_title);
        mDoneButton = (TypefaceButton) layoutView.findViewById(R.id.ok);
        TypefaceButton mCloseButton = (TypefaceButton) layoutView.findViewById(R.id.header_what_close_button);
        // Called with null to draw the header and done button from any preselection read in
        // onCreate without toggling anything; mTitle and mDoneButton must be found first since it
        // writes to both.
        updateTitleBar(null);
        mDoneButton.setOnClickListener(this);
        mCloseButton.setOnClickListener(this);
        mListView.setOnItemClickListener(this);

    }

    @Override
    protected void prepareData() {
        final Bundle args = getArguments();
        // Activities supplied by the caller take priority over a network load. If the key is
        // present but its value is null, the list is left without an adapter.
        if(args.containsKey("key_guides_activities")){
            final ActivitiesSelectedEvent e = (ActivitiesSelectedEvent) args.getSerializable("key_guides_activities");
            if(e != null){
                mAdapter.setData(e.getWhatActivities(), false);
                mAdapter.setSelectedActivities(mSelectedActivities);
                mListView.setAdapter(mAdapter);
            }
        }else{
            requestAllActivities();
        }
    }

    private void requestAllActivities(){
        Ballista.getInstance(getActivity()).requestActivities(new ResponseListener<List<SportActivity>>() {
            @Override
            public void onResponse(List<SportActivity> data) {
                // The response may arrive after the fragment has left its activity or before the
                // adapter and views exist, so it is dropped in that case.
                if (getActivity() == null || mListView == null || mAdapter == null) {
                    return;
                }
                mAdapter.setData(data, false);
                mAdapter.setSelectedActivities(mSelectedActivities);
                mListView.setAdapter(mAdapter);
            }

            @Override
            public void onError(Object error) {
                // Errors are shown as a toast only while the fragment is attached to an activity.
                if (getActivity() != null) {
                    VolleyErrorHelper.handleErrorWithToast(error, getActivity());
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter != null) {
            mAdapter.toggle(position);
            // In single-pick mode only the tapped item is returned, regardless of anything else
            // already in mSelectedActivities.
            if(singleOnly){
                final SportActivity activity = mAdapter.getItem(position);

                Intent returnIntent = new Intent();
                final ArrayList<SportActivity> activities = new ArrayList<>(); activities.add(activity);
                returnIntent.putExtra("key_selected_activities", new ActivitiesSelectedEvent(activities, true));

                getActivity().setResult(Activity.RESULT_OK, returnIntent);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.stay, R.anim.translate_down_out);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_what_close_button:
                // Close returns RESULT_CANCELED with an empty intent, so the caller receives no
                // selection.
                Intent returnIntent = new Intent();
                getActivity().setResult(Activity.RESULT_CANCELED, returnIntent);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.stay, R.anim.translate_down_out);
                break;

            case R.id.ok:
                if (mStartMainSearch){

                    // Uses the location kept by the host activity; the cast requires this fragment
                    // to be hosted by LocationsWhatActivity.
                    LocationSearchModel mSearchParamLocation = ((LocationsWhatActivity)getActivity()).getSearchParamLocation();
                    // Fall back to a default location when none was chosen
                    if (mSearchParamLocation == null){
                        mSearchParamLocation = new LocationSearchModel();
                        mSearchParamLocation.setLat(45.9320633);
                        mSearchParamLocation.setLng(6.9289604);
                        mSearchParamLocation.setName("Chamonix, France");
                    }

                    // The search starts with the selection, the search type read in onCreate and
                    // the location. This screen then finishes, so going back skips it.
                    Intent intent = new Intent(getActivity(), LocationsSearchActivity.class);
                    intent.putExtra("key_selected_activities", new ActivitiesSelectedEvent(mSelectedActivities, true));
                    intent.putExtra("key_search_type", mSearchType);
                    intent.putExtra("key_search_param_location", mSearchParamLocation);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.translate_left_in, R.anim.translate_left_out);
                    getActivity().finish();
                }else{
                    // Without the main search flag, the selection goes back to the caller as
                    // RESULT_OK.
                    Intent returnInt = new Intent();
                    returnInt.putExtra("key_selected_activities", new ActivitiesSelectedEvent(mSelectedActivities, true));

                    getActivity().setResult(Activity.RESULT_OK, returnInt);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.stay, R.anim.translate_down_out);
                }
                break;
        }
    }

    /**
     * Toggles the given activity by id in mSelectedActivities, then redraws the header text and
     * colour from the new count and refreshes the done button. Passing null only redraws.
     */
    private void updateTitleBar(SportActivity activity) {
        // Toggle the given activity in the selection
        if (activity != null) {
            if (!mSelectedActivities.isEmpty()) {
                int foundIndex = -1;
                // Searches from the end by id. A match is removed and a miss is appended, so
                // repeated calls with the same activity flip its membership.
                for (int i = mSelectedActivities.size() - 1; i >= 0; i--) {
                    if (mSelectedActivities.get(i).getId() == activity.getId()) {
                        foundIndex = i;
                        break;
                    }
                }
                if (foundIndex == -1) {
                    mSelectedActivities.add(activity);
                } else {
                    mSelectedActivities.remove(foundIndex);
                }
            } else {
                mSelectedActivities.add(activity);
            }
        }
        int count = mSelectedActivities.size();
        if (count == 0) {
            mTitle.setText(R.string.what);
            mTitle.setTextColor(getResources().getColor(R.color.silverChalice));
        } else if (count > 2) {
            // Show the first two names and the number of the remaining ones
            StringBuilder sb = new StringBuilder();
            for (SportActivity sport : mSelectedActivities) {
                // Example with A, B, C, D selected: A and B are appended, the loop stops at index
                // 2, the trailing ", " is trimmed to give "A, B", and count - 2 = 2 is passed as
                // the second format argument.
                if (mSelectedActivities.indexOf(sport) == 2) {
                    break;
                } else {
                    sb.append(sport.getName()).append(", ");
                }
            }
            sb = sb.delete(sb.length() - 2, sb.length());

            mTitle.setText(Html.fromHtml(String.format(getString(R.string.selected_activities), sb.toString(),
                    String.valueOf(count - 2))));
            mTitle.setTextColor(getResources().getColor(R.color.mineShaft));
            sb.setLength(0);
        } else {
            // With one or two items all names are joined, for example "A, B, " trimmed to "A, B".
            // Count is at least 1 here, so the trim always has two characters to remove.
            StringBuilder sb = new StringBuilder();

            for (SportActivity sport : mSelectedActivities) {
                sb.append(sport.getName()).append(", ");
            }
            sb = sb.delete(sb.length() - 2, sb.length());
            mTitle.setText(sb.toString());
            mTitle.setTextColor(getResources().getColor(R.color.mineShaft));
            sb.setLength(0);
        }
        refreshDoneBtnState(count);
    }

    @Override
    public void onToggleChanged(SportActivity sportActivity) {
        // Registered as the adapter's toggle listener in onActivityCreated; it routes each
        // reported toggle into updateTitleBar, which keeps the selection, header and button in
        // step.
        updateTitleBar(sportActivity);
    }

    private void refreshDoneBtnState(int activitiesSize) {
        // With zero selected, the listener is removed and the button is greyed and disabled, so
        // done cannot fire on an empty selection. Any other count restores this fragment as the
        // listener and uses the red colour.
        mDoneButton.setOnClickListener(activitiesSize == 0 ? null : this);
        mDoneButton.setBackgroundColor(getResources()
                .getColor(activitiesSize == 0 ? R.color.silverChalice : R.color.sunrise_red));
        mDoneButton.setEnabled(activitiesSize > 0);
    }
}

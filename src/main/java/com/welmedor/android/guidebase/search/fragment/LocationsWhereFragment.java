/*
 * Runs a place-search screen in which the user types a location and picks a result. Each edit is
 * held back 500 ms and then sent through Ballista's places request, and the returned predictions
 * are shown in the list that otherwise holds recent searches. While the field is empty, that list
 * shows stored recent searches, and a second container shows locations delivered by
 * LocationsChangedEvent. Picking an item from either list fills in missing coordinates with
 * Geocoder and records it as a recent search. It then either forwards to a new
 * LocationsSearchActivity or sets the item as the host's result. The flags that choose between
 * these paths are read from the arguments in onAttach, and events are received only between
 * onStart and onStop.
 */
package com.welmedor.android.guidebase.search.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.fragment.BaseFragment;
import com.welmedor.android.guidebase.common.interfaces.FragmentLifecycleListener;
import com.welmedor.android.guidebase.common.utils.Logger;
import com.welmedor.android.guidebase.common.utils.RecentSearchHelper;
import com.welmedor.android.guidebase.common.views.WrappingListView;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.model.entities.rest.LocationSearchModel;
import com.welmedor.android.guidebase.model.entities.rest.places.Prediction;
import com.welmedor.android.guidebase.model.entities.rest.places.Predictions;
import com.welmedor.android.guidebase.search.activity.LocationsSearchActivity;
import com.welmedor.android.guidebase.search.adapter.LocationsSearchAdapter;
import com.welmedor.android.guidebase.search.events.LocationsChangedEvent;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for both lists and for the header, clear and back views. It tells the
 * sources apart by comparing view identity.
 */
public class LocationsWhereFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private static final String KEY_FINISH_ACTIVITY_AFTER_SELECT = "key_finish_activity_after_select";
    private static final String KEY_START_SEARCH_LOCATION_ACTIVITY = "key_start_search_location_activity";
    /**
     * Delay in milliseconds between the last text change and the places request.
     */
    private static final int HANLDER_REQUEST_DELAY = 500;

    private FragmentLifecycleListener mLifecycleListener;
    private LocationsSearchAdapter mSugestedLocationsAdapter;
    private LocationsSearchAdapter mRecentLocationsSearchAdapter;
    private WrappingListView mCurrentSearchListView;
    private TextView mClearTextView;
    private EditText mSearchEditText;
    private WrappingListView mRecentSearchListView;
    private TextView mBackTextView;
    private View mCurrentSearchHeaderView;
    private View mRecentSearchHeaderView;
    private View mLocationContainerView;
    private int mSearchType;

    /**
     * Used only to post and cancel mRequestHometownRunnable, so the request runs on the thread
     * that created the fragment.
     */
    private final Handler mHandler = new Handler();
    /**
     * Holds the latest text. The runnable reads it when it fires, so the request uses the text
     * present 500 ms after the final edit, not the text at posting time.
     */
    private String mSelectedHometown;
    private final Runnable mRequestHometownRunnable = new Runnable() {
        @Override
        public void run() {
            // A delayed post can fire after the fragment is detached. Returning early keeps the
            // request from running without an activity.
            if (getActivity() == null) return;
            requestHometownFromBackend(mSelectedHometown);
        }
    };
    /**
     * Remembers whether the text was non-empty at the last change. This makes the empty/non-empty
     * UI switch run once per transition instead of on every keystroke.
     */
    private boolean mClearBtnVisible = false;

    // Activity MUST finish after selecting location
    private boolean finishActivityAfterSelect = false;
    // Activity will start another search_location_activity
    private boolean startSearchLocationActivity = false;

    /**
     * The flags and search type are stored as arguments and read back in onAttach, so they survive
     * the fragment being re-created by the system.
     */
    public static BaseFragment newInstance(boolean finishActivityAfterSelect, boolean startSearchLocationActivity, int searchType) {
        Bundle args = new Bundle();
        args.putBoolean(KEY_FINISH_ACTIVITY_AFTER_SELECT, finishActivityAfterSelect);
        args.putBoolean(KEY_START_SEARCH_LOCATION_ACTIVITY, startSearchLocationActivity);
        args.putInt("key_search_type", searchType);

        LocationsWhereFragment fragment = new LocationsWhereFragment();
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Implementing FragmentLifecycleListener is optional for the host. A host that does not
        // implement it gets no onFragmentLoaded call.
        if (activity != null && activity instanceof FragmentLifecycleListener) {
            mLifecycleListener = (FragmentLifecycleListener) activity;
        }

        Bundle args = getArguments();
        if (args != null) {
            handleBundleArgs(args);
        }
    }

    /**
     * Both flags stay false when their key is absent, and the search type falls back to
     * KEY_SEARCH_TYPE_AVAILABILITY.
     */
    private void handleBundleArgs(@NonNull Bundle args) {
        if (args.containsKey(KEY_FINISH_ACTIVITY_AFTER_SELECT)) {
            finishActivityAfterSelect = args.getBoolean(KEY_FINISH_ACTIVITY_AFTER_SELECT);
        }
        if (args.containsKey(KEY_START_SEARCH_LOCATION_ACTIVITY)) {
            startSearchLocationActivity = args.getBoolean(KEY_START_SEARCH_LOCATION_ACTIVITY);
        }
        mSearchType = args.getInt("key_search_type", LocationsSearchActivity.KEY_SEARCH_TYPE_AVAILABILITY);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The recent adapter is filled before any view exists, so the list already has content
        // when prepareUi attaches it.
        mRecentLocationsSearchAdapter = new LocationsSearchAdapter(getActivity());
        List<LocationSearchModel> items = RecentSearchHelper.getInstance().getRecentSearchResults(getActivity());
        mRecentLocationsSearchAdapter.setData(items);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_guide_locations_search, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        prepareUi(view);
    }

    @Override
    protected void prepareUi(@NonNull View layoutView) {
        mClearTextView = (TextView) layoutView.findViewById(R.id.clear);
        mClearTextView.setOnClickListener(this);
        mBackTextView = (TextView) layoutView.findViewById(R.id.back);
        mBackTextView.setOnClickListener(this);
        mSearchEditText = (EditText) layoutView.findViewById(R.id.header_where);
        // Focusing the field and forcing the soft keyboard visible opens the screen ready for
        // typing.
        mSearchEditText.requestFocus();
        mLocationContainerView = layoutView.findViewById(R.id.container_location);

        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false after hiding the keyboard leaves the editor's default handling
                // of the action in place.
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId==EditorInfo.IME_ACTION_DONE) {
                    // hide the keyboard when the DONE or NEXT button is pressed
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);

                }
                return false;
            }
        });


        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Empty text brings back recent searches. The suggested container shows only when
                // its adapter holds items; for example, with 0 items it stays GONE.
                if (TextUtils.isEmpty(s.toString())) {
                    if (mClearBtnVisible) {
                        mClearBtnVisible = false;
                        hideClearBtn();
                        setRecentSearchHeaderVisibility(true);
                        mRecentSearchListView.setVisibility(View.VISIBLE);
                        mLocationContainerView.setVisibility(mSugestedLocationsAdapter.getCount() <= 0 ? View.GONE : View.VISIBLE);

                        // Fill Recent Search
                        List<LocationSearchModel> items = RecentSearchHelper.getInstance().getRecentSearchResults(getActivity());
                        // Reloading from storage is needed because typing replaced this adapter's
                        // data with place predictions.
                        mRecentLocationsSearchAdapter.setData(items);

                    }
                }
                else {
                    // On the first non-empty character, the recent header and suggested container
                    // are hidden and the recent adapter is emptied. That same adapter then shows
                    // the predictions from requestHometownFromBackend.
                    if (!mClearBtnVisible) {
                        mClearBtnVisible = true;
                        showClearBtn();
                        setRecentSearchHeaderVisibility(false);
                        mLocationContainerView.setVisibility(View.GONE);
                        // Clear Recent Search List
                        mRecentLocationsSearchAdapter.setData(new ArrayList<LocationSearchModel>());
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                mSelectedHometown = s.toString();
                if (!TextUtils.isEmpty(mSelectedHometown)) {
                    // Removing the pending runnable before reposting restarts the 500 ms window.
                    // Typing three letters less than 500 ms apart therefore sends a single
                    // request, for all three letters.
                    mHandler.removeCallbacks(mRequestHometownRunnable);
                    mHandler.postDelayed(mRequestHometownRunnable, HANLDER_REQUEST_DELAY);
                }
            }
        });

        mCurrentSearchListView = (WrappingListView) layoutView.findViewById(R.id.adapter_view);
        mCurrentSearchListView.setExpanded(true);
        mCurrentSearchListView.setAdapter(mSugestedLocationsAdapter);
        mCurrentSearchListView.setOnItemClickListener(this);

        // The suggested adapter is created here. onEvent, onTextChanged and
        // handleCurrentSearchBtnClick all read it, so they depend on prepareUi having run.
        mSugestedLocationsAdapter = new LocationsSearchAdapter(getActivity());
        mCurrentSearchListView.setAdapter(mSugestedLocationsAdapter);

        mRecentSearchListView = (WrappingListView) layoutView.findViewById(R.id.adapter_view_second);
        mRecentSearchListView.setExpanded(true);
        mRecentSearchListView.setAdapter(mRecentLocationsSearchAdapter);
        mRecentSearchListView.setOnItemClickListener(this);

        // This header acts as a button that picks the first suggested location.
        mCurrentSearchHeaderView = layoutView.findViewById(R.id.header_search_current);
        mCurrentSearchHeaderView.setOnClickListener(this);
        mRecentSearchHeaderView = layoutView.findViewById(R.id.header_search_recent);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host's onFragmentLoaded is called only after prepareData, and after onViewCreated
        // has already built the views.
        prepareData();

        if (mLifecycleListener != null) {
            mLifecycleListener.onFragmentLoaded();
        }
    }


    @Override
    protected void prepareData() {

    }

    private void requestRecentSearchLocations(@Nullable String text) {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering only while started means LocationsChangedEvent updates arrive only while the
        // fragment is visible, and unregistering in onStop keeps the bus from holding the
        // fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers LocationsChangedEvent here by method name and parameter type. The list is
     * applied only while the search field is empty, so the container stays hidden during typing.
     * An empty list hides the container but keeps the adapter's old data.
     */
    public void onEvent(LocationsChangedEvent event) {
        if (event == null)
            return;

        if (TextUtils.isEmpty(mSearchEditText.getText().toString())) {
            if (!event.getLocationSearchList().isEmpty()) {
                mSugestedLocationsAdapter.setData(event.getLocationSearchList());
                mLocationContainerView.setVisibility(View.VISIBLE);
            }
            else {
                mLocationContainerView.setVisibility(View.GONE);
            }
        }
    }

    private void setCurrentSearchHeaderVisibility(boolean visible) {
        mCurrentSearchHeaderView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    private void setRecentSearchHeaderVisibility(boolean visible) {
        mRecentSearchHeaderView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LocationSearchModel item = null;
        // The tapped list is identified by comparing parent identity, and the item is taken from
        // that list's adapter at the tapped position.
        if (parent == mCurrentSearchListView) {
            item = mSugestedLocationsAdapter.getItem(position);
        }
        else if (parent == mRecentSearchListView) {
            item = mRecentLocationsSearchAdapter.getItem(position);
        }
        if (item != null) {
            // Coordinates of 0,0 mark an item built from a prediction. Geocoder asks for at most
            // one address by name and copies its latitude and longitude into the item. With no
            // match or an IOException, the item keeps 0,0 and is still used.
            if (item.getLat() == 0 && item.getLng() == 0) { //gets lat and long if the list item was a search result

                Geocoder coder = new Geocoder(getActivity());
                try {
                    List<Address> address = coder.getFromLocationName(item.getName(), 1);
                    if (address.size() > 0) {
                        item.setLat(address.get(0).getLatitude());
                        item.setLng(address.get(0).getLongitude());
                    }

                } catch (IOException e) {
                    Logger.doLogException(e);
                }
            }

            // Every selected item is stored as a recent search before any navigation.
            RecentSearchHelper.getInstance().addSearchResult(getActivity(), item);

            // Forward mode starts LocationsSearchActivity with the item and search type, then
            // finishes the host. overridePendingTransition comes after finish so the left-slide
            // animation applies to this exit.
            if (startSearchLocationActivity) {
                Intent intent = new Intent(getActivity(), LocationsSearchActivity.class);
                intent.putExtra("key_search_param_location", item);
                intent.putExtra("key_search_type", mSearchType);
                startActivity(intent);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.translate_left_in, R.anim.translate_left_out);
            }
            else {
                // Result mode sets the item as an OK result. The host finishes here only when
                // finishActivityAfterSelect is set; otherwise the result is delivered whenever the
                // host finishes later.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("key_search_param_location", item);
                getActivity().setResult(Activity.RESULT_OK, returnIntent);
                if (finishActivityAfterSelect) {
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.stay, R.anim.translate_down_out);
                }
            }



        }
    }


    private void requestHometownFromBackend(@NonNull String text) {
        try {
            // The text is URL-encoded as UTF-8 before it goes to Ballista. If encoding throws, the
            // unencoded text is sent instead.
            text = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Ballista.getInstance(getActivity()).requestPlacesFromGoogle(text, new ResponseListener<Predictions>() {
            @Override
            public void onResponse(Predictions data) {
                // A response can arrive after detachment, and this check keeps the views from
                // being touched then.
                if (getActivity() == null) return;
                List<LocationSearchModel> results = new ArrayList<LocationSearchModel>();
                for (Prediction prediction : data.getPredictions()) {
                    // Each prediction becomes a model with coordinates 0.0, 0.0, which onItemClick
                    // later detects and geocodes by description.
                    results.add(new LocationSearchModel(prediction.getDescription(),0.0, 0.0));
                }


                // Predictions replace the recent adapter's contents and hide the suggested
                // container. An empty response leaves the current list unchanged.
                if (!results.isEmpty()) {
                    mLocationContainerView.setVisibility(View.GONE);
                    mRecentLocationsSearchAdapter.setData(results);
                }

            }

            // Errors are ignored, so the list keeps whatever it showed before.
            @Override
            public void onError(Object error) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == mCurrentSearchHeaderView) {
            handleCurrentSearchBtnClick();
        }
        else if (v == mClearTextView) {
            handleClearTextClick();
        }
        else if (v == mBackTextView) {
            handleBackTextClick();
        }
    }

    private void handleCurrentSearchBtnClick() {
        // Picks the first suggested location, if there is one, and records it as a recent search
        // before navigating. Unlike onItemClick it skips geocoding, and the forwarding intent
        // carries only the location.
        if (mSugestedLocationsAdapter.getCount() != 0) {
            LocationSearchModel item = mSugestedLocationsAdapter.getItem(0);

            if (item != null) {
                RecentSearchHelper.getInstance().addSearchResult(getActivity(), item);

                if (startSearchLocationActivity) {
                    Intent intent = new Intent(getActivity(), LocationsSearchActivity.class);
                    intent.putExtra("key_search_param_location", item);
                    startActivity(intent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.translate_left_in, R.anim.translate_left_out);
                }
                else {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("key_search_param_location", item);
                    getActivity().setResult(Activity.RESULT_OK, returnIntent);
                    if (finishActivityAfterSelect) {
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.stay, R.anim.translate_down_out);
                    }
                }

            }
        }
    }

    private void handleBackTextClick() {
        // The back view finishes the host without setting a result here, using the same slide-down
        // exit as a finished selection.
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.stay ,R.anim.translate_down_out);
    }

    private void handleClearTextClick() {
        // Setting null empties the field, and the TextWatcher then restores the recent-search
        // view.
        mSearchEditText.setText(null);
    }

    private void hideClearBtn() {
        // Plays a 200 ms linear slide-out on the clear button.
        Animation slideOutTopAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_top);
        slideOutTopAnimation.setInterpolator(new LinearInterpolator());
        slideOutTopAnimation.setDuration(200);
        mClearTextView.startAnimation(slideOutTopAnimation);
    }

    private void showClearBtn() {
        Animation slideOutTopAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_top);
        slideOutTopAnimation.setInterpolator(new LinearInterpolator());
        slideOutTopAnimation.setDuration(200);
        // With fill-after, the clear button stays at the end position of the slide-in once the
        // animation completes.
        slideOutTopAnimation.setFillEnabled(true);
        slideOutTopAnimation.setFillAfter(true);
        mClearTextView.startAnimation(slideOutTopAnimation);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Releases the host reference so the fragment keeps no link to an activity after detach.
        mLifecycleListener = null;
    }
}

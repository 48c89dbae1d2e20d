/*
 * Lets the user pick a nationality from a JSON list in assets, narrowed by a search box, and
 * returns the pick to the host activity. prepareData loads the assets into mDataSource, which
 * stays the full, unfiltered list. Each text change stores mSearchText and reschedules
 * mFilterRunnable, so filtering runs only after typing pauses; onStop cancels a pending run and
 * onResume schedules one again when there is search text. A tapped row is put in the result intent
 * with RESULT_OK and the activity finishes.
 */
package com.welmedor.android.guidebase.settings.verification.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.fragment.BaseFragment;
import com.welmedor.android.guidebase.common.utils.Logger;
import com.welmedor.android.guidebase.model.entities.rest.NationalityData;
import com.welmedor.android.guidebase.settings.verification.activity.SelectNationalityActivity;
import com.welmedor.android.guidebase.settings.verification.adapter.NationalityAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Fragment for selecting a nationality using the local nationalities json object from assets.
 */
public class SelectNationalityFragment extends BaseFragment implements TextWatcher, AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Debounce delay in milliseconds; typing "g" then "ge" within 500 ms cancels the first run, so
     * only "ge" is filtered.
     */
    private final static int HANDLER_REQUEST_DELAY = 500;

    private static final String KEY_ACTIONBAR_TITLE = "key_actionbar_title";

    // UI we handle for user interaction.
    private TextView mCloseBtn;
    private TextView mTitleTextView;

    private NationalityAdapter mNationalityAdapter;

    private final Handler mHandler = new Handler();
    /**
     * Reads mSearchText at run time, not at posting time, so it always filters with the latest
     * text.
     */
    private final Runnable mFilterRunnable = new Runnable() {
        @Override
        public void run() {
            filterNationalities(mSearchText);
        }
    };

    // Current search text.
    private String mSearchText;

    // Title text to be read from arguments
    private String mTitleText;

    // Data source for filtering.
    private final List<NationalityData> mDataSource = new ArrayList<>();

    public static BaseFragment newInstance(@NonNull String title) {
        Bundle args = new Bundle();
        args.putString(KEY_ACTIONBAR_TITLE, title);
        BaseFragment fragment = new SelectNationalityFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            handleBundleArgs(args);
        }
    }

    private void handleBundleArgs(@NonNull Bundle args) {
        if (args.containsKey(KEY_ACTIONBAR_TITLE)) {
            mTitleText = args.getString(KEY_ACTIONBAR_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Views are bound here rather than in onViewCreated, so they exist before
        // onActivityCreated calls prepareData.
        View layoutView = inflater.inflate(R.layout.fragment_register_select_country, container,
                false);
        prepareUi(layoutView);
        return layoutView;
    }

    @Override
    protected void prepareUi(@NonNull View layoutView) {
        EditText mSearchEditText = (EditText) layoutView.findViewById(R.id.content_search);
        mSearchEditText.addTextChangedListener(this);
        mNationalityAdapter = new NationalityAdapter(getActivity());
        ListView mListView = (ListView) layoutView.findViewById(R.id.adapter_view);
        mListView.setAdapter(mNationalityAdapter);
        mListView.setOnItemClickListener(this);
        mCloseBtn = (TextView) layoutView.findViewById(R.id.close);
        mCloseBtn.setOnClickListener(this);
        mTitleTextView = (TextView) layoutView.findViewById(R.id.content_title);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prepareData();
    }

    /**
     * Also called from onActivityCreated, after prepareUi, so mTitleTextView and the adapter are
     * set.
     */
    @Override
    protected void prepareData() {
        if (!TextUtils.isEmpty(mTitleText)) {
            mTitleTextView.setText(mTitleText);
        }

        try {
            List<NationalityData> dataSource = injectNationalitiesFromAssets();
            // A null or empty parse result leaves the previous list and adapter as they were.
            if ((dataSource != null) && !dataSource.isEmpty()) {
                // Clearing first keeps mDataSource free of duplicates if prepareData runs again,
                // as when the activity is recreated.
                mDataSource.clear();
                mDataSource.addAll(dataSource);
                mNationalityAdapter
                        .setData(mDataSource);
            }
        } catch (IOException e) {
            Logger.doLogException(e);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (view instanceof Checkable) {
            ((Checkable) view).toggle();
        }

        // The selected item comes from the adapter, which may hold a filtered subset, so position
        // refers to what is shown.
        NationalityData result = mNationalityAdapter.getItem(position);
        if (result != null) {
            Intent intent = new Intent();
            intent.putExtra(SelectNationalityActivity.RESULT_NATIONALITY, result);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    /**
     * Remove then post restarts the delay on each keystroke, so at most one filter run is pending.
     */
    @Override
    public void afterTextChanged(Editable s) {
        mSearchText = s.toString();
        mHandler.removeCallbacks(mFilterRunnable);
        mHandler.postDelayed(mFilterRunnable, HANDLER_REQUEST_DELAY);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels a pending filter so it does not run while the fragment is stopped.
        mHandler.removeCallbacks(mFilterRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reschedules filtering for a non-empty search, covering a run cancelled in onStop.
        if (!TextUtils.isEmpty(mSearchText)) {
            mHandler.postDelayed(mFilterRunnable, HANDLER_REQUEST_DELAY);
        }
    }

    /**
     * Matches by case-insensitive prefix, e.g. text "ge" keeps "Germany" because its first two
     * letters lowercase to "ge".
     */
    private void filterNationalities(@NonNull String text) {
        if (TextUtils.isEmpty(text)) {
            // Empty text shows the full source list again.
            mNationalityAdapter.setData(mDataSource);
        } else {
            // Keeps the items whose name starts with the given text, ignoring case.
            List<NationalityData> selectedItems = new ArrayList<>();
            for (NationalityData data : mDataSource) {
                int length = text.length();
                String name = data.getName();

                try {
                    // A name shorter than the text throws here and is skipped by the empty catch,
                    // e.g. text "ge" and name "G".
                    String namePrefix = name.substring(0, length);
                    if (TextUtils.equals(namePrefix.toLowerCase(), text.toLowerCase())) {
                        selectedItems.add(data);
                    }
                } catch (StringIndexOutOfBoundsException ignored) { }
            }
            mNationalityAdapter.setData(selectedItems);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mCloseBtn) {
            getActivity().finish();
        }
    }

    /**
     * Loads the nationality data from the assets folder.
     *
     * @return a list with the nationality data.
     * @throws IOException in case the assets file could not be read.
     */
    private List<NationalityData> injectNationalitiesFromAssets() throws IOException {
        // Opened outside the try because a failed open throws IOException to prepareData and
        // leaves no stream to close.
        InputStream stream = getActivity().getAssets().open("nationalities/nationalities.json");
        String json;
        try {
            json = IOUtils.toString(stream, "UTF-8");
        } finally {
            // Runs whether or not reading succeeds, so the stream is closed once the text is read
            // or the read fails.
            IOUtils.closeQuietly(stream);
        }
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic List element type, so Gson builds
        // NationalityData objects rather than maps.
        Type listType = new TypeToken<List<NationalityData>>() { }.getType();
        return gson.fromJson(json, listType);
    }
}

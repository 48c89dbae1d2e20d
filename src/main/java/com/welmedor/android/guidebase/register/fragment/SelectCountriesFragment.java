/*
 * Searches places by free text and returns the tapped result to the launching activity. Typing is
 * debounced through a `Handler`: each edit stores the text and reschedules a single runnable 500
 * ms later. The runnable URL-encodes the text and asks `Ballista` for location results, and the
 * response replaces the adapter's data. When the screen was opened for verification, only results
 * with a country component are kept. Tapping an item returns it under
 * `RegisterThirdStepFragment.KEY_COUNTRY_RESULT` with `RESULT_OK`; the close button finishes
 * without setting a result.
 */
package com.welmedor.android.guidebase.register.fragment;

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
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.model.entities.rest.GoogleLocationSearchResult;
import com.welmedor.android.guidebase.model.entities.rest.GoogleLocationSearchWrapper;
import com.welmedor.android.guidebase.register.adapter.RegisterCountriesAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SelectCountriesFragment extends BaseFragment implements TextWatcher,
        AdapterView.OnItemClickListener,
        View.OnClickListener {
    /**
     * Debounce delay in milliseconds. Typing "Par" and then "Paris" within 500 ms sends one
     * request for "Paris".
     */
    private static final int HANLDER_REQUEST_DELAY = 500;
    private static final String KEY_ACTIONBAR_TITLE = "key_actionbar_title";
    private static final String KEY_IS_FROM_VERIFICATION = "is_from_verification";

    private RegisterCountriesAdapter mRegisterCountriesAdapter;
    private TextView mTitleTextView;
    private TextView mCloseBtn;
    private String mTitleText;
    /**
     * Latest search text. The runnable reads it when it fires, so each request uses the text
     * current at that moment.
     */
    private String mSelectedHometown;
    /**
     * When true, results without a country component are dropped before display.
     */
    private boolean isFromVerification = false;

    /**
     * `new Handler()` binds to the Looper of the thread that constructs the fragment, and the
     * runnable runs on that Looper. Reusing one `Runnable` instance lets `removeCallbacks` cancel
     * the pending search.
     */
    private final Handler mHandler = new Handler();
    private final Runnable mRequestHometownRunnable = new Runnable() {
        @Override
        public void run() {
            requestHometownFromBackend(mSelectedHometown);
        }
    };

    /**
     * Both values travel in the arguments bundle, so they are read back in `onCreate` after the
     * fragment is re-created.
     */
    public static BaseFragment newInstance(@Nullable String actionBarTitle, boolean isFromVerification) {
        Bundle bundle = new Bundle();
        bundle.putString(SelectCountriesFragment.KEY_ACTIONBAR_TITLE, actionBarTitle);
        bundle.putBoolean(KEY_IS_FROM_VERIFICATION, isFromVerification);
        BaseFragment selectCountriesFragment = new SelectCountriesFragment();
        selectCountriesFragment.setArguments(bundle);
        return selectCountriesFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            handleBundleArgs(bundle);
        }
    }

    private void handleBundleArgs(@NonNull Bundle args) {
        // Each field is set only when its key is present; otherwise the defaults stay (null title,
        // not from verification).
        if (args.containsKey(KEY_ACTIONBAR_TITLE)) {
            mTitleText = args.getString(KEY_ACTIONBAR_TITLE);
        }

        if (args.containsKey(KEY_IS_FROM_VERIFICATION)) {
            isFromVerification = args.getBoolean(KEY_IS_FROM_VERIFICATION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.fragment_register_select_country,
                                                                container, false);
        prepareUi(layoutView);
        return layoutView;
    }

    @Override
    protected void prepareUi(@NonNull View layoutView) {
        EditText searchEditText = (EditText) layoutView.findViewById(R.id.content_search);
        searchEditText.addTextChangedListener(this);

        mRegisterCountriesAdapter = new RegisterCountriesAdapter(getActivity());

        ListView listView = (ListView) layoutView.findViewById(R.id.adapter_view);
        listView.setAdapter(mRegisterCountriesAdapter);
        listView.setOnItemClickListener(this);

        mCloseBtn = (TextView) layoutView.findViewById(R.id.close);
        mCloseBtn.setOnClickListener(this);

        mTitleTextView = (TextView) layoutView.findViewById(R.id.content_title);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prepareData();
    }

    @Override
    protected void prepareData() {
        // An empty or null title leaves whatever text the layout defines.
        if (!TextUtils.isEmpty(mTitleText)) {
            mTitleTextView.setText(mTitleText);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (view instanceof Checkable) {
            Checkable checkable = (Checkable) view;
            checkable.toggle();
        }

        GoogleLocationSearchResult selectedCountry = mRegisterCountriesAdapter.getItem(position);
        if (selectedCountry != null) {
            Intent intent = new Intent();
            intent.putExtra(RegisterThirdStepFragment.KEY_COUNTRY_RESULT, selectedCountry);
            // `RegisterThirdStepFragment.onActivityResult` reads this extra as a
            // `GoogleLocationSearchResult` for the hometown field.
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        mSelectedHometown = editable.toString();
        mHandler.removeCallbacks(mRequestHometownRunnable);
        mHandler.postDelayed(mRequestHometownRunnable, HANLDER_REQUEST_DELAY);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels a pending search so it does not fire while the screen is stopped.
        mHandler.removeCallbacks(mRequestHometownRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-posts the search that `onStop` cancelled, but only when text exists, so returning to
        // the screen refreshes the results.
        if (!TextUtils.isEmpty(mSelectedHometown)) {
            mHandler.postDelayed(mRequestHometownRunnable, HANLDER_REQUEST_DELAY);
        }
    }

    /**
     * Empty text sends no request, so clearing the search box keeps the last results in the list.
     * If encoding throws, the raw text is sent instead; UTF-8 is a charset every Java runtime must
     * support.
     */
    private void requestHometownFromBackend(@NonNull String text) {
        if (!TextUtils.isEmpty(text)) {
            try {
                text = URLEncoder.encode(text, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            Ballista.getInstance(getActivity()).requestLocationsFromGoogle(text,
                    new ResponseListener<GoogleLocationSearchWrapper>() {
                        @Override
                        public void onResponse(GoogleLocationSearchWrapper data) {
                            if (data != null) {
                                List<GoogleLocationSearchResult> mData = data.getResults();
                                if (mData != null) {
                                    if (isFromVerification) {
                                        List<GoogleLocationSearchResult> mFilteredCountries = new ArrayList<>();
                                        for (GoogleLocationSearchResult r: mData) {
                                            if (r.hasCountryComponent()) {
                                                mFilteredCountries.add(r);
                                            }
                                        }
                                        mRegisterCountriesAdapter.setData(mFilteredCountries);
                                    } else {
                                        mRegisterCountriesAdapter.setData(mData);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Object error) {
                        }
                    });
        }
    }

    @Override
    public void onClick(View view) {
        // Finishing without `setResult` delivers a null data intent, which
        // `RegisterThirdStepFragment` ignores.
        if (view == mCloseBtn) {
            getActivity().finish();
        }
    }
}

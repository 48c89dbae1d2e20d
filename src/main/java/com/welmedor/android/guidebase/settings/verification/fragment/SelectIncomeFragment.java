/*
 * Shows the income ranges from the income_range string array as a list and returns the tapped one
 * to the host activity. Arguments give the title in onCreate, views are bound in onViewCreated,
 * and prepareData fills the title and list in onActivityCreated, so it runs only after the views
 * exist. A tap finishes the activity with the Income as a result extra; the close button finishes
 * it without setting one.
 */
package com.welmedor.android.guidebase.settings.verification.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.fragment.BaseFragment;
import com.welmedor.android.guidebase.model.entities.rest.verification.Income;
import com.welmedor.android.guidebase.settings.verification.activity.SelectIncomeActivity;
import com.welmedor.android.guidebase.settings.verification.adapter.IncomeRangeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for selecting an income range from the local income range resources.
 */
public class SelectIncomeFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private static final String KEY_ACTIONBAR_TITLE = "key_actionbar_title";

    private TextView mCloseBtn;
    private TextView mTitleTextView;
    private IncomeRangeAdapter mIncomeRangeAdapter;
    private String mTitleText;

    /**
     * Builds the fragment with the title as its only argument; onCreate reads it back into
     * mTitleText.
     */
    public static BaseFragment newInstance(@NonNull String title) {
        Bundle args = new Bundle();
        args.putString(KEY_ACTIONBAR_TITLE, title);
        BaseFragment fragment = new SelectIncomeFragment();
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
        return inflater.inflate(R.layout.fragment_select_income, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prepareUi(view);
    }

    /**
     * Creates the adapter empty and wires the list and close button to this fragment; data is
     * supplied later by prepareData.
     */
    @Override
    protected void prepareUi(@NonNull View layoutView) {
        mIncomeRangeAdapter = new IncomeRangeAdapter(getActivity());
        ListView mListView = (ListView) layoutView.findViewById(R.id.adapter_view);
        mListView.setAdapter(mIncomeRangeAdapter);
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
     * An empty or null title leaves the layout's own text in place; the list is rebuilt from
     * resources on every call.
     */
    @Override
    protected void prepareData() {
        if (!TextUtils.isEmpty(mTitleText)) {
            mTitleTextView.setText(mTitleText);
        }

        mIncomeRangeAdapter.setData(getIncomeRange());
    }

    /**
     * Checkable rows are toggled for visual feedback before the activity closes.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (view instanceof Checkable) {
            ((Checkable) view).toggle();
        }

        // The chosen Income goes into a fresh intent under RESULT_INCOME, and finish delivers it
        // to whoever started the activity for a result.
        Income result = mIncomeRangeAdapter.getItem(position);
        if (result != null) {
            Intent intent = new Intent();
            intent.putExtra(SelectIncomeActivity.RESULT_INCOME, result);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    /**
     * Only the close button is handled; finishing here without setResult leaves the result
     * canceled.
     */
    @Override
    public void onClick(View v) {
        if (v == mCloseBtn) {
            getActivity().finish();
        }
    }

    /**
     * Turns each resource string into an Income whose id is its 1-based position, e.g. an array of
     * three ranges gives ids 1, 2 and 3.
     */
    private List<Income> getIncomeRange() {
        List<Income> incomeList = new ArrayList<>();
        String[] incomes = getResources().getStringArray(R.array.income_range);


        // Starts at 1 rather than 0, so ids match list position plus one.
        int counter = 1;
        for (String income : incomes) {
            Income incomeObj = new Income();
            incomeObj.setData(income);
            incomeObj.setId(counter);
            incomeList.add(incomeObj);
            counter++;
        }
        return incomeList;
    }
}

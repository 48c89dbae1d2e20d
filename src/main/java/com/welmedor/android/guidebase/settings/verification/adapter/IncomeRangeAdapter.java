/*
 * Fills a text list with Income items, one row per item, using the verification selection row
 * layout and showing each item's getData() value in the row's title view.
 */
package com.welmedor.android.guidebase.settings.verification.adapter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.common.adapter.TextListAdapter;
import com.welmedor.android.guidebase.model.entities.rest.verification.Income;

/**
 * Adapter for the income range labels.
 */
public class IncomeRangeAdapter extends TextListAdapter<Income> {

    public IncomeRangeAdapter(@NonNull Context context) {
        super(context, R.layout.list_item_verification_select, R.id.content_title);
    }

    @Override
    protected String getText(Income item) {
        return item.getData();
    }
}

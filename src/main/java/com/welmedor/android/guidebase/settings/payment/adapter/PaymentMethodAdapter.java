/*
 * Supplies saved payment card rows to a list widget. addDataSource swaps in a new set of
 * PaymentItem objects and notifies the list. getView binds each item to a recycled payment-method
 * row whose child views are cached in a ViewHolder kept in the row's tag, and shows the card
 * number as formatted by ViewUtils.formatCardNumber.
 */
package com.welmedor.android.guidebase.settings.payment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.common.views.TypefaceTextView;
import com.welmedor.android.guidebase.common.views.ViewUtils;
import com.welmedor.android.guidebase.model.entities.rest.payment.PaymentItem;

import java.util.ArrayList;
import java.util.List;

public class PaymentMethodAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final List<PaymentItem> mDataSource;

    public PaymentMethodAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDataSource = new ArrayList<>();
    }

    public void addDataSource(List<PaymentItem> reviews) {
        // Replaces rather than appends: the old items are cleared before the new ones are copied
        // in, and null or empty input gives an empty list.
        mDataSource.clear();
        if (reviews != null && !reviews.isEmpty()) {
            mDataSource.addAll(reviews);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataSource.size();
    }

    @Override
    public PaymentItem getItem(int position) {
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a new row is inflated and searched with findViewById; rows handed back for reuse
        // already hold their ViewHolder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_payment_method, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mAccount = (TypefaceTextView) convertView.findViewById(R.id.content_title);
            viewHolder.mDetailsBtn = (TypefaceTextView) convertView.findViewById(R.id.content_details);
            viewHolder.mPaymentImage = (ImageView) convertView.findViewById(R.id.content_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // getItem reads the ArrayList directly, so a position outside 0 to getCount() - 1 throws
        // IndexOutOfBoundsException.
        PaymentItem item = getItem(position);
        if (item != null) {
            viewHolder.mAccount.setText(ViewUtils.formatCardNumber(item.getCardNumber()));
        }
        return convertView;
    }

    private static class ViewHolder {
        public TypefaceTextView mAccount;
        public TypefaceTextView mDetailsBtn;
        public ImageView mPaymentImage;
    }
}

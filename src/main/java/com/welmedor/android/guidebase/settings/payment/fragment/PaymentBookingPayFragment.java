/*
 * Takes a stored card and a booking from the arguments, shows the amount and the formatted card
 * number, and sends the explorer's acceptance of the offer together with the CVX the user types.
 * The pay button is enabled and clickable only while the CVX field holds three or four digits, and
 * it is re-checked on every edit. Both ways out go through finishWithResult, which gives the host
 * activity a result with a boolean "success" extra and closes it: RESULT_OK with true after a
 * successful payment, RESULT_CANCELED with false from the back button.
 */
package com.welmedor.android.guidebase.settings.payment.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.common.views.CobeMaterialEditText;
import com.welmedor.android.guidebase.common.views.TypefaceButton;
import com.welmedor.android.guidebase.common.views.TypefaceTextView;
import com.welmedor.android.guidebase.common.views.ViewUtils;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.model.entities.PaymentBookingModel;
import com.welmedor.android.guidebase.model.entities.rest.offer.BookingDetailsSummaryResponse;
import com.welmedor.android.guidebase.model.entities.rest.payment.PaymentItem;
import com.welmedor.android.guidebase.settings.fragment.SettingsBaseFragment;

/**
 * Pays a booking (the explorer accepts the guide's offer) with a stored card and its CVX.
 */
public class PaymentBookingPayFragment extends SettingsBaseFragment implements View.OnClickListener {

    /**
     * Argument keys. Only newInstance fills them, so the fragment must be built through it, or
     * onCreate finds no arguments to read.
     */
    private static final String KEY_BOOKING = "key_booking";
    private static final String KEY_PAYMENT_ITEM = "key_payment_item";

    private PaymentItem mPaymentItem;
    private PaymentBookingModel mDataToPay;
    private TypefaceTextView mPriceTextView;
    private TypefaceTextView mCardTextView;
    private CobeMaterialEditText mCvxEditText;
    private TextView mErrorTextView;
    private TypefaceButton mPayButton;

    @NonNull
    public static PaymentBookingPayFragment newInstance(@NonNull final PaymentItem paymentItem, @NonNull final PaymentBookingModel bookingObject) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_PAYMENT_ITEM, paymentItem);
        args.putSerializable(KEY_BOOKING, bookingObject);
        PaymentBookingPayFragment fragment = new PaymentBookingPayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate, before onViewCreated runs prepareData, which needs both objects.
        mPaymentItem = (PaymentItem) getArguments().getSerializable(KEY_PAYMENT_ITEM);
        mDataToPay = (PaymentBookingModel) getArguments().getSerializable(KEY_BOOKING);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment_booking_pay, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // prepareUi must run first, because prepareData writes into the text views that prepareUi
        // looks up.
        prepareUi(view);
        prepareData();
    }

    @Override
    protected void prepareUi(@NonNull final View layoutView) {
        mToolbarTitle = (TypefaceTextView) layoutView.findViewById(R.id.toolbar_title);
        mToolbarTitle.setText(R.string.payment);
        mToolbarBackButton = (TypefaceButton) layoutView.findViewById(R.id.back);
        mToolbarBackButton.setOnClickListener(this);

        mPriceTextView = (TypefaceTextView) layoutView.findViewById(R.id.content_payment_price);
        mCardTextView = (TypefaceTextView) layoutView.findViewById(R.id.content_payment_card);
        mErrorTextView = (TextView) layoutView.findViewById(R.id.content_error);
        mPayButton = (TypefaceButton) layoutView.findViewById(R.id.content_payment_pay_btn);
        mCvxEditText = (CobeMaterialEditText) layoutView.findViewById(R.id.content_payment_cvx);
        mCvxEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updatePayBtnState();
            }
        });
        // Sets the state before any typing, so the empty field starts with a disabled, grey
        // button.
        updatePayBtnState();
    }

    @Override
    protected void prepareData() {
        // The price goes through ViewUtils.formatLongToFloat and is printed with two decimals and
        // then the currency, inside the settings_pay_amount text.
        mPriceTextView.setText(getString(R.string.settings_pay_amount,
                String.format("%.2f %s", ViewUtils.formatLongToFloat(mDataToPay.getPrice()), mDataToPay.getCurrency())));
        mCardTextView.setText(ViewUtils.formatCardNumber(mPaymentItem.getCardNumber()));
    }

    private void updatePayBtnState() {
        // matches() tests the whole text: "123" and "1234" enable the button, while "12", "12345"
        // and "12a" do not.
        boolean enabled = mCvxEditText.getText().toString().matches("\\d{3,4}");
        mPayButton.setEnabled(enabled);
        // The click listener is attached only while the CVX is valid. It changes together with the
        // enabled flag and the red or grey colour.
        mPayButton.setOnClickListener(enabled ? this : null);
        mPayButton.setBackgroundColor(getResources().getColor(enabled ? R.color.sunrise_red : R.color.silverChalice));
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.back:
                finishWithResult(Activity.RESULT_CANCELED, false);
                break;
            case R.id.content_payment_pay_btn:
                handlePayBtnClick();
                break;
        }
    }

    private void handlePayBtnClick() {
        hideKeyboard();
        showProgressDialog();
        // Clears the message from an earlier failure before the new attempt.
        mErrorTextView.setText(null);
        String cvx = mCvxEditText.getText().toString();
        Ballista.getInstance(getActivity()).explorerAcceptOffer(mDataToPay, mPaymentItem, cvx, new ResponseListener<BookingDetailsSummaryResponse>() {
            @Override
            public void onResponse(BookingDetailsSummaryResponse data) {
                // The reply can arrive after the fragment has left its activity. Nothing is done
                // then, because finishWithResult needs the activity.
                if (getActivity() == null) return;
                dismissProgressDialog();
                finishWithResult(Activity.RESULT_OK, true);
            }

            @Override
            public void onError(Object error) {
                dismissProgressDialog();
                // On failure the screen stays open and the CVX is kept, so the same button can
                // send the payment again.
                mErrorTextView.setText(R.string.payment_failed);
            }
        });
    }

    private void finishWithResult(int resultCode, boolean success) {
        Intent intent = new Intent();
        // The extra carries the outcome apart from the result code; the back button sends false
        // with RESULT_CANCELED.
        intent.putExtra("success", success);
        getActivity().setResult(resultCode, intent);
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.stay, R.anim.translate_right_out);
    }
}

/*
 * Lists the user's saved payment cards for paying a booking and passes the chosen card and the
 * booking to the pay screen. The booking model comes from the fragment arguments. The card list is
 * requested through Ballista each time the fragment starts, and the results go to
 * PaymentMethodAdapter. Tapping a card starts the pay screen for a result; when that result comes
 * back, this screen copies it into its own activity result and closes, so the caller receives the
 * pay screen's outcome directly. The add-card row opens the add-payment screen without waiting for
 * a result.
 */
package com.welmedor.android.guidebase.settings.payment.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.common.views.TypefaceButton;
import com.welmedor.android.guidebase.common.views.TypefaceTextView;
import com.welmedor.android.guidebase.common.views.WrappingListView;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.core.volley.utils.VolleyErrorHelper;
import com.welmedor.android.guidebase.model.entities.PaymentBookingModel;
import com.welmedor.android.guidebase.model.entities.rest.payment.PaymentItem;
import com.welmedor.android.guidebase.model.entities.rest.payment.PaymentMethods;
import com.welmedor.android.guidebase.settings.fragment.SettingsBaseFragment;
import com.welmedor.android.guidebase.settings.payment.activity.AddPaymentMethodActivity;
import com.welmedor.android.guidebase.settings.payment.activity.PaymentBookingPayActivity;
import com.welmedor.android.guidebase.settings.payment.adapter.PaymentMethodAdapter;

import java.io.Serializable;

public class PaymentBookingFragment extends SettingsBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Bundle key shared by newInstance and handleBundleArgs; both must use the same string for the
     * booking to be found.
     */
    private static final String KEY_BOOKING = "key_booking";
    private View mAddPaymentMethod;
    private View mProgressBar;
    /**
     * Booking passed unchanged to the pay screen; it stays null when the arguments hold no
     * PaymentBookingModel, and onItemClick then passes null on.
     */
    private PaymentBookingModel mDataToPay;
    private PaymentMethodAdapter paymentMethodAdapter;
    private WrappingListView mPaymentMethodListView;

    @NonNull
    public static PaymentBookingFragment newInstance(@NonNull final PaymentBookingModel bookingObject){
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_BOOKING, bookingObject);
        PaymentBookingFragment bookingFragment = new PaymentBookingFragment();
        bookingFragment.setArguments(bundle);
        return bookingFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if(args != null){
            handleBundleArgs(args);
        }
    }

    private void handleBundleArgs(@NonNull Bundle args) {
        if(args.containsKey(KEY_BOOKING)){
            Serializable serializable = args.getSerializable(KEY_BOOKING);
            if(serializable instanceof PaymentBookingModel){
                mDataToPay = (PaymentBookingModel) serializable;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment_explorer_popup, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prepareUi(view);
    }

    @Override
    protected void prepareUi(@NonNull final View layoutView) {
        mToolbarTitle = (TypefaceTextView) layoutView.findViewById(R.id.toolbar_title);
        mToolbarTitle.setText(getString(R.string.payment));

        mToolbarBackButton = (TypefaceButton) layoutView.findViewById(R.id.back);
        mToolbarBackButton.setOnClickListener(this);

        mAddPaymentMethod = layoutView.findViewById(R.id.container_payment);
        mAddPaymentMethod.setOnClickListener(this);

        mProgressBar = layoutView.findViewById(R.id.progress_bar_container);

        mPaymentMethodListView = (WrappingListView) layoutView.findViewById(R.id.adapter_view_payment);
        mPaymentMethodListView.setExpanded(true);
        // The adapter starts empty; rows arrive only when the request made in prepareData answers.
        paymentMethodAdapter = new PaymentMethodAdapter(getActivity());
        mPaymentMethodListView.setAdapter(paymentMethodAdapter);
        mPaymentMethodListView.setOnItemClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        prepareData();
    }

    @Override
    protected void prepareData() {
        // The progress container stays visible until one of the two callbacks hides it.
        mProgressBar.setVisibility(View.VISIBLE);
        Ballista.getInstance(getActivity()).requestPaymentCardList(new ResponseListener<PaymentMethods>() {
            @Override
            public void onResponse(PaymentMethods data) {
                // Answers that arrive after the fragment has detached skip all view work, since
                // getActivity() is then null.
                if(getActivity() != null) {
                    mProgressBar.setVisibility(View.GONE);
                    fillViewsWithData(data);
                }
            }

            @Override
            public void onError(Object error) {
                if(getActivity() != null) {
                    mProgressBar.setVisibility(View.GONE);
                    VolleyErrorHelper.handleErrorWithToast(error, getActivity());
                }
            }
        });
    }

    /**
     * A response whose data list is null leaves the adapter untouched.
     */
    private void fillViewsWithData(@NonNull PaymentMethods card){
        if(card.getData() != null) {
            paymentMethodAdapter.addDataSource(card.getData());
        }
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()){
            case R.id.back:
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.stay, R.anim.translate_right_out);
                break;

            case R.id.container_payment:
                // Started without a request code, so onActivityResult never handles it; any new
                // card shows up through the request in onStart.
                startActivity(new Intent(getActivity(), AddPaymentMethodActivity.class));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 665 is the request code used when launching the pay screen
        if(requestCode == 665) {
            // Only the pay screen's result is handled. Its resultCode is passed through unchanged,
            // and success is false unless the returned intent carries the flag set to true; a
            // return with no data intent, for example, gives success=false.
            final Intent returnIntent = new Intent();
            returnIntent.putExtra("success", data != null && data.getBooleanExtra("success", false));
            getActivity().setResult(resultCode, returnIntent);
            getActivity().finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // An empty position yields a null item, and the tap is ignored; otherwise the card and the
        // booking go to the pay screen with request code 665, which matches the check in
        // onActivityResult.
        PaymentItem paymentItem = paymentMethodAdapter.getItem(position);
        if(paymentItem != null) {
            startActivityForResult(PaymentBookingPayActivity.getLaunchIntent(getActivity(), paymentItem, mDataToPay), 665);
        }

    }
}

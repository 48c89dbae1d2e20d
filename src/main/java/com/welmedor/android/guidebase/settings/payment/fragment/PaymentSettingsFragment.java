/*
 * Loads and shows the user's payment state. One request brings the balance and reserved amount,
 * the tax number and the cash-out accounts; a second request brings the stored cards. Both run
 * again each time the fragment starts, so coming back from the screens it opens shows fresh data.
 * The tax number can be edited and saved, and its save button works only when the text is
 * non-empty and differs from the last loaded value. Taps on the two section containers open the
 * add-card and add-cash-out screens. A tap on a list row opens the edit screen for that card or
 * the details of that cash-out account.
 */
package com.welmedor.android.guidebase.settings.payment.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.common.utils.Toaster;
import com.welmedor.android.guidebase.common.views.CobeMaterialEditText;
import com.welmedor.android.guidebase.common.views.TypefaceButton;
import com.welmedor.android.guidebase.common.views.TypefaceTextView;
import com.welmedor.android.guidebase.common.views.ViewUtils;
import com.welmedor.android.guidebase.common.views.WrappingListView;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.core.volley.utils.VolleyErrorHelper;
import com.welmedor.android.guidebase.model.entities.rest.BaseBackendStatusResponse;
import com.welmedor.android.guidebase.model.entities.rest.payment.PaymentCard;
import com.welmedor.android.guidebase.model.entities.rest.payment.PaymentMethods;
import com.welmedor.android.guidebase.settings.fragment.SettingsBaseFragment;
import com.welmedor.android.guidebase.settings.payment.activity.AddPaymentMethodActivity;
import com.welmedor.android.guidebase.settings.payment.activity.CashoutDetailsActivity;
import com.welmedor.android.guidebase.settings.payment.activity.EditPaymentMethodActivity;
import com.welmedor.android.guidebase.settings.payment.activity.PaymentSettingsActivity;
import com.welmedor.android.guidebase.settings.payment.adapter.CashoutAdapter;
import com.welmedor.android.guidebase.settings.payment.adapter.PaymentMethodAdapter;


/**
 * Payment hub: balance, tax number, the stored cards and the cash-out accounts.
 */
public class PaymentSettingsFragment extends SettingsBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private View mProgressBar;
    private TypefaceTextView mBalanceTextView;
    private CobeMaterialEditText mTaxNumberEditText;
    private TypefaceButton mTaxNumberSaveButton;
    private WrappingListView mPaymentMethodListView;
    private WrappingListView mCashoutListView;
    private PaymentMethodAdapter mPaymentMethodAdapter;
    private CashoutAdapter mCashoutAdapter;
    /**
     * The tax number as last loaded from the server. It is null until the first reply, so before
     * that any non-empty text enables the save button.
     */
    private String mTaxNumber;

    @NonNull
    public static PaymentSettingsFragment newInstance() {
        return new PaymentSettingsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment_settings, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prepareUi(view);
    }

    @Override
    protected void prepareUi(@NonNull final View layoutView) {
        mToolbarTitle = (TypefaceTextView) layoutView.findViewById(R.id.toolbar_title);
        mToolbarTitle.setText(R.string.payment);
        mToolbarBackButton = (TypefaceButton) layoutView.findViewById(R.id.back);
        mToolbarBackButton.setOnClickListener(this);

        mProgressBar = layoutView.findViewById(R.id.progress_bar_container);
        mBalanceTextView = (TypefaceTextView) layoutView.findViewById(R.id.content_payment_balance);

        mTaxNumberEditText = (CobeMaterialEditText) layoutView.findViewById(R.id.content_payment_tax_number);
        mTaxNumberSaveButton = (TypefaceButton) layoutView.findViewById(R.id.content_payment_tax_save_btn);
        mTaxNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateTaxNumberBtnState();
            }
        });
        // Run once here so the button starts disabled for the empty field before any data arrives.
        updateTaxNumberBtnState();

        // The container rows act as buttons for adding a card or a cash-out account; onClick tells
        // them apart by view id.
        layoutView.findViewById(R.id.container_payment).setOnClickListener(this);
        layoutView.findViewById(R.id.container_cashout).setOnClickListener(this);

        mPaymentMethodListView = (WrappingListView) layoutView.findViewById(R.id.adapter_view_payment);
        mPaymentMethodListView.setExpanded(true);
        mPaymentMethodAdapter = new PaymentMethodAdapter(getActivity());
        mPaymentMethodListView.setAdapter(mPaymentMethodAdapter);
        mPaymentMethodListView.setOnItemClickListener(this);

        mCashoutListView = (WrappingListView) layoutView.findViewById(R.id.adapter_view_cashout);
        mCashoutListView.setExpanded(true);
        mCashoutAdapter = new CashoutAdapter(getActivity());
        mCashoutListView.setAdapter(mCashoutAdapter);
        // Both lists share this fragment as their item listener, and onItemClick tells them apart
        // by the list view that sent the click.
        mCashoutListView.setOnItemClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loading in onStart, not once in onViewCreated, repeats it each time the user returns
        // from the add, edit or details screens started below.
        prepareData();
    }

    @Override
    protected void prepareData() {
        // Only the first request drives the progress bar; the card list fills in by itself with no
        // indicator.
        mProgressBar.setVisibility(View.VISIBLE);
        Ballista.getInstance(getActivity()).requestPaymentCard(new ResponseListener<PaymentCard>() {
            @Override
            public void onResponse(PaymentCard data) {
                // The replies may come after the fragment has left its activity, and in that case
                // each callback does nothing.
                if (getActivity() != null) {
                    mProgressBar.setVisibility(View.GONE);
                    fillViewsWithData(data);
                }
            }

            @Override
            public void onError(Object error) {
                if (getActivity() != null) {
                    mProgressBar.setVisibility(View.GONE);
                    VolleyErrorHelper.handleErrorWithToast(error, getActivity());
                }
            }
        });
        Ballista.getInstance(getActivity()).requestPaymentCardList(new ResponseListener<PaymentMethods>() {
            @Override
            public void onResponse(PaymentMethods data) {
                if (getActivity() != null) {
                    mPaymentMethodAdapter.addDataSource(data.getData());
                }
            }

            @Override
            public void onError(Object error) {
                if (getActivity() != null) {
                    VolleyErrorHelper.handleErrorWithToast(error, getActivity());
                }
            }
        });
    }

    private void fillViewsWithData(@NonNull PaymentCard card) {
        // Without a currency the amounts are printed with nothing after the space.
        String currency = card.getCurrency() != null ? card.getCurrency().getShortName() : "";
        // The available amount and the reserved amount each go through formatLongToFloat and are
        // printed with two decimals and the currency, inside settings_payment_balance.
        mBalanceTextView.setText(getString(R.string.settings_payment_balance,
                String.format("%.2f %s", ViewUtils.formatLongToFloat(card.getAmount()), currency),
                String.format("%.2f %s", ViewUtils.formatLongToFloat(card.getReserved()), currency)));
        // mTaxNumber is set before setText because setText fires the text watcher. With the new
        // value already stored, the watcher finds the field equal to it and leaves the save button
        // disabled.
        mTaxNumber = card.getTaxNumber();
        mTaxNumberEditText.setText(mTaxNumber);
        // A card without bank data hands null to the cash-out adapter.
        mCashoutAdapter.addDataSource(card.getBank() != null ? card.getBank().getData() : null);
    }

    private void updateTaxNumberBtnState() {
        String taxNumber = mTaxNumberEditText.getText().toString();
        // Example with loaded value "123": empty text or "123" disables the button, and "1234"
        // enables it.
        boolean enabled = !TextUtils.isEmpty(taxNumber) && !TextUtils.equals(taxNumber, mTaxNumber);
        mTaxNumberSaveButton.setEnabled(enabled);
        mTaxNumberSaveButton.setOnClickListener(enabled ? this : null);
        mTaxNumberSaveButton.setBackgroundColor(getResources().getColor(enabled ? R.color.sunrise_red : R.color.silverChalice));
    }

    private void handleTaxNumberSaveClick() {
        hideKeyboard();
        showProgressDialog();
        // Sends the field's current text, which is the text that enabled the button.
        Ballista.getInstance(getActivity()).sendTaxNumber(mTaxNumberEditText.getText().toString(), new ResponseListener<BaseBackendStatusResponse>() {
            @Override
            public void onResponse(BaseBackendStatusResponse data) {
                if (getActivity() == null) return;
                dismissProgressDialog();
                Toaster.doToast(getActivity(), R.string.success);
                // Reloading stores the saved value in mTaxNumber and writes it back to the field,
                // which turns the save button off again.
                prepareData();
            }

            @Override
            public void onError(Object error) {
                if (getActivity() == null) return;
                dismissProgressDialog();
                VolleyErrorHelper.handleErrorWithToast(error, getActivity());
            }
        });
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.back:
                // The toolbar back button closes with the same stay / translate_right_out pair the
                // hosting activities play on system back.
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.stay, R.anim.translate_right_out);
                break;
            case R.id.content_payment_tax_save_btn:
                handleTaxNumberSaveClick();
                break;
            case R.id.container_payment:
                startActivity(new Intent(getActivity(), AddPaymentMethodActivity.class));
                getActivity().overridePendingTransition(R.anim.translate_left_in, R.anim.stay);
                break;
            case R.id.container_cashout:
                // Opens another PaymentSettingsActivity whose launch flag makes it host
                // AddCashoutMethodFragment instead of this hub.
                startActivity(PaymentSettingsActivity.getAddCashoutLaunchIntent(getActivity()));
                getActivity().overridePendingTransition(R.anim.translate_left_in, R.anim.stay);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Compared by identity; any list other than the cards list is treated as the cash-out
        // list.
        if (adapterView == mPaymentMethodListView) {
            startActivity(EditPaymentMethodActivity.getLaunchIntent(getActivity(), mPaymentMethodAdapter.getItem(position)));
        } else {
            startActivity(CashoutDetailsActivity.getLaunchIntent(getActivity(), mCashoutAdapter.getItem(position)));
        }
        // The new screen plays translate_left_in while this one stays.
        getActivity().overridePendingTransition(R.anim.translate_left_in, R.anim.stay);
    }
}

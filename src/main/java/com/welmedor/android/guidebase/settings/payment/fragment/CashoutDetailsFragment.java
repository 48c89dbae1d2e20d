/*
 * Shows one saved bank payout account and lets the user request a payout of a typed amount to it
 * or delete it. The account arrives as a serializable argument read in onCreate. prepareUi binds
 * the views from onViewCreated, and prepareData fills them from onActivityCreated, so the views
 * are bound before anything writes to them. Each edit of the amount decides whether the transfer
 * button is active. Tapping the button validates the amount and sends a payout request in minor
 * units through Ballista; its callbacks close the screen on success or show errors on failure.
 */
package com.welmedor.android.guidebase.settings.payment.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.common.utils.Toaster;
import com.welmedor.android.guidebase.common.views.TypefaceButton;
import com.welmedor.android.guidebase.common.views.TypefaceTextView;
import com.welmedor.android.guidebase.common.views.ViewUtils;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.prefs.CorePreferences;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.core.volley.utils.VolleyErrorHelper;
import com.welmedor.android.guidebase.model.entities.rest.BaseBackendStatusResponse;
import com.welmedor.android.guidebase.model.entities.rest.Currency;
import com.welmedor.android.guidebase.model.entities.rest.payment.BankAccountItem;
import com.welmedor.android.guidebase.settings.fragment.SettingsBaseFragment;

import java.io.Serializable;

public class CashoutDetailsFragment extends SettingsBaseFragment implements View.OnClickListener {

    /**
     * Bundle key shared by newInstance and handleBundleArgs; if the two used different strings,
     * the account would never be found.
     */
    private static final String KEY_PAYMENT_ITEM = "payment_item";

    private TextView mAccountNumberTextView;
    private TextView mBicTextView;
    private TextView mCountryTextView;
    private TextView mCurrencyTextView;
    private TextView mAccountNumberTitleTextView;
    private TextView mErrorTextView;
    private EditText mCashoutAmountEditText;
    private TypefaceTextView mDeleteAccountBtn;
    private Button mTransferMoneyBtn;
    /**
     * The account shown on screen; it stays null when the arguments hold no BankAccountItem, and
     * prepareData then leaves the views unfilled.
     */
    private BankAccountItem mPaymentItem;

    @NonNull
    public static CashoutDetailsFragment newInstance(@NonNull final BankAccountItem paymentItem){
        Bundle args = new Bundle();
        args.putSerializable(KEY_PAYMENT_ITEM, paymentItem);

        final CashoutDetailsFragment fragment = new CashoutDetailsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if(args != null){
            handleBundleArgs(args);
        }
    }

    /**
     * The account is taken only if the stored value really is a BankAccountItem; a missing key or
     * another type leaves mPaymentItem null rather than throwing a ClassCastException.
     */
    private void handleBundleArgs(final Bundle args) {
        if(args.containsKey(KEY_PAYMENT_ITEM)){
            final Serializable serializable = args.getSerializable(KEY_PAYMENT_ITEM);
            if(serializable instanceof BankAccountItem){
                mPaymentItem = (BankAccountItem) serializable;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cashout_details, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prepareUi(view);
    }

    @Override
    protected void prepareUi(@NonNull final View layoutView) {
        // The toolbar title and back button fields are not declared in this class; these
        // assignments fill the inherited fields.
        mToolbarTitle = (TypefaceTextView) layoutView.findViewById(R.id.toolbar_title);
        mToolbarTitle.setText(R.string.cashout_short);

        mErrorTextView = (TextView) layoutView.findViewById(R.id.content_error);

        mToolbarBackButton = (TypefaceButton) layoutView.findViewById(R.id.back);
        mToolbarBackButton.setOnClickListener(this);
        mTransferMoneyBtn = (Button) layoutView.findViewById(R.id.content_transfer_amount);
        mTransferMoneyBtn.setOnClickListener(this);
        mDeleteAccountBtn = (TypefaceTextView) layoutView.findViewById(R.id.content_add_payment_delete);
        mDeleteAccountBtn.setOnClickListener(this);


        mAccountNumberTitleTextView = (TextView) layoutView.findViewById(R.id.content_title);

        mAccountNumberTextView = (TextView) layoutView.findViewById(R.id.content_add_cashout_account);
        mBicTextView = (TextView) layoutView.findViewById(R.id.content_add_cashout_bic);
        mCountryTextView = (TextView) layoutView.findViewById(R.id.content_add_cashout_country);

        mCashoutAmountEditText = (EditText) layoutView.findViewById(R.id.content_cashout_amount);
        // Only afterTextChanged does any work: every change to the amount text re-runs
        // updateBtnState, so the button follows the text as it is typed.
        mCashoutAmountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateBtnState();
            }
        });

        mCurrencyTextView = (TextView) layoutView.findViewById(R.id.content_currency_button);

        // The currency label is display only; updateViews fills its text from the stored default
        // currency.
        mCurrencyTextView.setEnabled(false);

    }

    /**
     * Enables the transfer button only when both the amount field and the currency label hold
     * text. Disabling also removes the click listener and enabling attaches this fragment again,
     * so a grey button ignores taps. The same pass also checks the typed amount against the
     * account amount.
     */
    private void updateBtnState() {
        String amount = mCashoutAmountEditText.getText().toString();
        String currency = mCurrencyTextView.getText().toString();
        if(!TextUtils.isEmpty(currency) && !TextUtils.isEmpty(amount)) {
            mTransferMoneyBtn.setEnabled(true);
            mTransferMoneyBtn.setOnClickListener(this);
            mTransferMoneyBtn.setBackgroundColor(getResources().getColor(R.color.sunrise_red));
        } else {
            mTransferMoneyBtn.setEnabled(false);
            mTransferMoneyBtn.setOnClickListener(null);
            mTransferMoneyBtn.setBackgroundColor(getResources().getColor(R.color.silverChalice));
        }
        // A parse failure, such as the user typing only ".", is caught and swallowed, so the
        // balance check is simply skipped for that text.
        if (!TextUtils.isEmpty(amount)) {
            try {
                float balance = Float.parseFloat(amount);
                float cardBalance = ViewUtils.formatLongToFloat(mPaymentItem.getAmount());
                // The message appears only when the account amount is above 100 and the typed
                // amount exceeds it. For example, with an account amount of 250 and a typed 300
                // the message is shown; with an account amount of 80, nothing is shown whatever is
                // typed.
                if(cardBalance > 100 && balance > cardBalance) {
                    mErrorTextView.setText(getString(R.string.cashout_error_balance, String.valueOf(100), String.valueOf(cardBalance)));
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Filling happens here, after onViewCreated has run prepareUi, so every view that
        // updateViews writes to is already bound and getActivity() is available for reading
        // preferences.
        prepareData();
    }

    @Override
    protected void prepareData() {
        if (mPaymentItem != null) {
            updateViews(mPaymentItem);
        }
    }

    /**
     * The parameter shadows the field of the same name, so every read here uses the value that
     * prepareData passes in.
     */
    private void updateViews(@NonNull BankAccountItem mPaymentItem) {
        final Currency currency = CorePreferences.getDefaultCurrency(getActivity());
        // Without a stored default currency the label is hidden instead of filled, so the currency
        // test in updateBtnState sees whatever text the label already holds.
        if (currency != null) {
            mCurrencyTextView.setText(currency.getShortName());
        } else {
            mCurrencyTextView.setVisibility(View.INVISIBLE);
        }

        String accountNumber = mPaymentItem.getIban();
        // String.valueOf turns a null IBAN into the text "null", so formatIban never receives
        // null; the BIC below is treated the same way.
        String accountNumTitle = ViewUtils.formatIban(String.valueOf(accountNumber));
        mAccountNumberTitleTextView.setText(accountNumTitle);
        mAccountNumberTextView.setText(accountNumTitle);


        mBicTextView.setText(String.valueOf(mPaymentItem.getBic()));

        mCountryTextView.setText(mPaymentItem.getCountry());
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.back:
                // overridePendingTransition comes right after finish so that the slide-out
                // animation replaces the default exit animation.
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.stay, R.anim.translate_right_out);
                break;
            case R.id.content_add_payment_delete:
                deleteCashoutMethod();
                break;
            case R.id.content_transfer_amount:
                handleTransferAmountBtnClick();
                break;
            default:
                break;
        }
    }

    /**
     * Requires a non-empty IBAN, BIC and amount; otherwise a generic error is toasted. The amount
     * must be at least 100 whole units, checked in float hundredths: "99.5" gives 9950, which is
     * below 10000, so a popup shows the currency short name (or an empty string when none is
     * stored) and nothing is sent. A non-numeric entry such as "abc" makes Float.valueOf throw,
     * and the exception message is toasted instead.
     */
    private void handleTransferAmountBtnClick() {
        final String accountNum = mPaymentItem.getIban();
        final String bic = mPaymentItem.getBic();
        final String amount = mCashoutAmountEditText.getText().toString();
        if (!TextUtils.isEmpty(accountNum) && !TextUtils.isEmpty(bic) && !TextUtils.isEmpty(amount)) {
            Float amountFloat;
            try {
                amountFloat = Float.valueOf(amount) * 100.0f;
                if (amountFloat < 10000) {
                    final Currency currency = CorePreferences.getDefaultCurrency(getActivity());
                    showAlertDialog(getString(R.string.popup_cashout_below_one_hundard, currency != null ? currency.getShortName() : ""));
                    return;
                }
            } catch (Exception e) {
                Toaster.doToast(getActivity(), e.getMessage());
                return;
            }

            // The value sent is computed again in double and rounded to the nearest long, so
            // "150.25" becomes exactly 15025 minor units.
            final long amountLong = Math.round(Double.valueOf(amount) * 100.0);
            showProgressDialog();
            Ballista.getInstance(getActivity())
                    .requestPayout(mPaymentItem.getId(), amountLong, new ResponseListener<BaseBackendStatusResponse>() {
                        @Override
                        public void onResponse(BaseBackendStatusResponse data) {
                            // The answer may arrive after the fragment has detached; without this
                            // check getActivity() would return null and the finish call below
                            // would throw.
                            if (getActivity() == null) return;
                            dismissProgressDialog();
                            // On success the server's status text is toasted and the screen closes
                            // with the same slide-out as the back button.
                            Toaster.doToast(getActivity(), data.getStatus());
                            getActivity().finish();
                            getActivity().overridePendingTransition(R.anim.stay, R.anim.translate_right_out);
                        }

                        @Override
                        public void onError(Object error) {
                            if (getActivity() == null) return;
                            dismissProgressDialog();
                            VolleyErrorHelper.handleErrorWithToast(error, getActivity());
                            // The field is read again when the failure arrives. Non-empty text
                            // repeats the balance check from updateBtnState; an empty field
                            // instead puts the request error's message into the error view, in
                            // addition to the toast above.
                            String amount = mCashoutAmountEditText.getText().toString();
                            if (!TextUtils.isEmpty(amount)) {
                                try {
                                    float balance = Float.parseFloat(amount);
                                    float cardBalance = ViewUtils.formatLongToFloat(mPaymentItem.getAmount());
                                    if (cardBalance > 100 && balance > cardBalance) {
                                        mErrorTextView.setText(getString(R.string.cashout_error_balance, String.valueOf(100), String.valueOf(cardBalance)));
                                    }
                                } catch (Exception e) {

                                }
                            } else {
                                mErrorTextView.setText(VolleyErrorHelper.getMessage(error, getActivity()));
                            }
                        }
                    });
        } else {
            Toaster.doToast(getActivity(), R.string.error);
        }
    }

    /**
     * Does nothing when there is no account. Otherwise it sends a delete request for the account
     * id; on success it closes the screen without the slide-out used elsewhere, and on failure it
     * toasts the error and stays open.
     */
    private void deleteCashoutMethod() {
        if(mPaymentItem != null) {
            showProgressDialog();
            Ballista.getInstance(getActivity()).deleteCashoutMethod(
                    mPaymentItem.getId(),
                    new ResponseListener<BaseBackendStatusResponse>() {
                        @Override
                        public void onResponse(BaseBackendStatusResponse data) {
                            if (getActivity() != null) {
                                dismissProgressDialog();
                                getActivity().finish();
                            }
                        }

                        @Override
                        public void onError(Object error) {
                            if (getActivity() != null) {
                                dismissProgressDialog();
                                VolleyErrorHelper.handleErrorWithToast(error, getActivity());
                            }
                        }
                    }
            );
        }
    }

}

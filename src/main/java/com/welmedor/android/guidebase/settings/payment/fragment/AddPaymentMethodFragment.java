/*
 * Screen for entering a card number and an expiry month and year, then sending them to the backend
 * through Ballista's addPaymentMethod. prepareUi runs from onViewCreated. It binds the views,
 * attaches the mTextWatcher field to both inputs so edits refresh the save button, and routes
 * clicks on the back button, the expiry field and the save button to onClick. Clicking the expiry
 * field opens a MonthYearPicker seeded from the field's current text. Confirming writes the choice
 * back as MM/yyyy through the shared sdf and calendarInstance. Saving turns that text into a month
 * number and a two-digit year before the request.
 */
package com.welmedor.android.guidebase.settings.payment.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.common.utils.Logger;
import com.welmedor.android.guidebase.common.utils.Toaster;
import com.welmedor.android.guidebase.common.views.CobeMaterialEditText;
import com.welmedor.android.guidebase.common.views.MonthYearPicker;
import com.welmedor.android.guidebase.common.views.TypefaceButton;
import com.welmedor.android.guidebase.common.views.TypefaceTextView;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.model.entities.rest.BaseBackendStatusResponse;
import com.welmedor.android.guidebase.settings.fragment.SettingsBaseFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AddPaymentMethodFragment extends SettingsBaseFragment implements View.OnClickListener {

    private CobeMaterialEditText mCardNumberEditText;
    private CobeMaterialEditText mCardValidUntilEditText;
    private TypefaceButton mSaveButton;
    private TextView mErrorTextView;
    /**
     * The picker writes and addPaymentMethod reads the expiry text with this pattern: two-digit
     * month, slash, four-digit year, for example 03/2027.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("MM/yyyy", Locale.getDefault());
    /**
     * Shared across picker openings. handleDetailsDateClick reseeds it each time, and the picker
     * callback then overwrites year and month but leaves the day as seeded.
     */
    private final Calendar calendarInstance = Calendar.getInstance();

    public static AddPaymentMethodFragment newInstance() {
        // No argument keys are put into this bundle.
        Bundle args = new Bundle();
        AddPaymentMethodFragment addPaymentMethodFragment = new AddPaymentMethodFragment();
        addPaymentMethodFragment.setArguments(args);
        return addPaymentMethodFragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_payment_method, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prepareUi(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prepareData();
    }

    @Override
    protected void prepareUi(@NonNull View layoutView) {
        TypefaceTextView toolbarText = (TypefaceTextView) layoutView.findViewById(R.id.toolbar_title);
        toolbarText.setText(R.string.add_payment_method);

        TypefaceButton mToolbarBackButton = (TypefaceButton) layoutView.findViewById(R.id.back);
        mToolbarBackButton.setOnClickListener(this);

        mCardNumberEditText = (CobeMaterialEditText) layoutView.findViewById(R.id.content_add_payment_card_number);
        mCardValidUntilEditText = (CobeMaterialEditText) layoutView.findViewById(R.id.content_add_payment_card_valid_until);
        mErrorTextView = (TextView) layoutView.findViewById(R.id.content_error);

        // mTextWatcher is a field initializer, so it already exists when prepareUi runs even
        // though it is declared at the bottom of the class.
        mCardNumberEditText.addTextChangedListener(mTextWatcher);
        mCardValidUntilEditText.addTextChangedListener(mTextWatcher);

        // Clicking the expiry field opens the month and year picker through onClick.
        mCardValidUntilEditText.setOnClickListener(this);
        mSaveButton = (TypefaceButton) layoutView.findViewById(R.id.content_add_payment_card_save_btn);
        mSaveButton.setOnClickListener(this);
    }

    @Override
    protected void prepareData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.stay, R.anim.translate_right_out);
                break;
            case R.id.content_add_payment_card_save_btn:
                addPaymentMethod();
                break;
            case R.id.content_add_payment_card_valid_until:
                handleDetailsDateClick();
                break;
        }
    }

    private void addPaymentMethod() {
        String cardNumber = mCardNumberEditText.getText().toString();

        String expire = mCardValidUntilEditText.getText().toString();

        // These stay empty when the text does not parse as MM/yyyy, since the catch only logs.
        String month = "";
        String year = "";
        try {
            Date date = sdf.parse(expire);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            // Calendar months are zero-based, hence the +1. For 03/2027, MONTH is 2 and month
            // becomes "3", with no leading zero.
            month = String.valueOf(calendar.get(Calendar.MONTH) + 1);

            year = String.valueOf(calendar.get(Calendar.YEAR));
            // Keeps the last two digits of the year: 2027 becomes "27".
            year = year.substring(year.length() - 2);
        } catch (ParseException e) {
            Logger.doLogException(e);
        }

        hideKeyboard();
        showProgressDialog();

        Ballista.getInstance(getActivity()).addPaymentMethod(cardNumber, month, year, new ResponseListener<BaseBackendStatusResponse>() {

            @Override
            public void onResponse(BaseBackendStatusResponse data) {
                // Returns early when the fragment has been detached before the response arrives,
                // since getActivity is then null.
                if (getActivity() == null) return;
                // Shows the status text carried in the backend response rather than a fixed
                // string.
                Toaster.doToast(getActivity(), data.getStatus());
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.stay, R.anim.translate_right_out);
                dismissProgressDialog();
            }

            @Override
            public void onError(Object o) {
                // Leaves the screen open with a card error message so the user can retry.
                mErrorTextView.setText(R.string.incorrect_credit_card_details);
                dismissProgressDialog();
            }
        });
    }

    private void handleDetailsDateClick() {
        // The current expiry text decides the picker's starting month and year.
        final String birthday = mCardValidUntilEditText.getText().toString();

        if (!TextUtils.isEmpty(birthday)) {
            try {
                // Text that parses seeds the calendar with that month and year. The day becomes
                // the first of the month because the pattern has no day field.
                calendarInstance.setTime(sdf.parse(birthday));
            } catch (ParseException e) {
                Logger.doLogException(e);
                // Text that does not parse falls back to a fixed date: the first of January at
                // noon.
                calendarInstance.set(Calendar.YEAR, 2020);
                calendarInstance.set(Calendar.MONTH, 0);
                calendarInstance.set(Calendar.DAY_OF_MONTH, 1);
                calendarInstance.set(Calendar.HOUR_OF_DAY, 12);
                calendarInstance.set(Calendar.MINUTE, 0);
                calendarInstance.set(Calendar.SECOND, 0);
                calendarInstance.set(Calendar.MILLISECOND, 0);
            }
        } else {
            // An empty field starts the picker at the current date.
            calendarInstance.setTime(new Date());
        }

        // A new picker is built on each click. The second listener passed to build has an empty
        // body.
        final MonthYearPicker picker = new MonthYearPicker(getActivity());
        picker.build(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int w) {
                // The picker's selected month goes straight into Calendar.MONTH, which is
                // zero-based.
                calendarInstance.set(Calendar.YEAR, picker.getSelectedYear());
                calendarInstance.set(Calendar.MONTH, picker.getSelectedMonth());

                // The time is reset to noon. Only month and year reach the text, because sdf
                // formats just MM/yyyy.
                calendarInstance.set(Calendar.HOUR_OF_DAY, 12);
                calendarInstance.set(Calendar.MINUTE, 0);
                calendarInstance.set(Calendar.SECOND, 0);
                calendarInstance.set(Calendar.MILLISECOND, 0);

                Date date = calendarInstance.getTime();
                String mSelectedDateOfBirthHolder = sdf.format(date);

                // Setting the text fires mTextWatcher, so picking a date can enable the save
                // button.
                mCardValidUntilEditText.setText(mSelectedDateOfBirthHolder);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int w) {
            }
        });
        picker.show();
    }

    private void updateSubmitBtnState() {
        String cardNumber = mCardNumberEditText.getText().toString();

        String expire = mCardValidUntilEditText.getText().toString();

        // Both fields need at least one character. The expiry format is not checked here.
        if (!TextUtils.isEmpty(cardNumber)
                && !TextUtils.isEmpty(expire)) {
            mSaveButton.setBackgroundColor(getResources().getColor(R.color.sunrise_red));
            mSaveButton.setOnClickListener(this);
            mSaveButton.setEnabled(true);
        } else {
            mSaveButton.setBackgroundColor(getResources().getColor(R.color.silverChalice));
            // Removing the listener and disabling the button keep clicks from reaching
            // addPaymentMethod. The other branch restores both.
            mSaveButton.setOnClickListener(null);
            mSaveButton.setEnabled(false);
        }
    }

    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs once per edit after the text is final; the other two callbacks are empty.
            updateSubmitBtnState();
        }
    };
}

/*
 * Screen where the user picks a default currency through a picker dialog instead of typing it.
 * onCurrencyChosen stores the chosen Currency and writes its short name into the field. A text
 * watcher then enables the save button whenever the field is non-empty. Saving asks for
 * confirmation; on continue it persists the currency, opens PickListingDateActivity with the
 * listing type and finishes this screen. The listing type arrives as the "type" argument and
 * leaves as the "key_listing_type" extra.
 */
package com.welmedor.android.guidebase.settings.currency.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.calendar.activity.PickListingDateActivity;
import com.welmedor.android.guidebase.common.dialogs.CurrencyPickerDialog;
import com.welmedor.android.guidebase.common.views.CobeMaterialEditText;
import com.welmedor.android.guidebase.common.views.TypefaceButton;
import com.welmedor.android.guidebase.common.views.TypefaceTextView;
import com.welmedor.android.guidebase.core.volley.interfaces.CurrencyPickerListener;
import com.welmedor.android.guidebase.core.volley.prefs.CorePreferences;
import com.welmedor.android.guidebase.model.entities.rest.Currency;
import com.welmedor.android.guidebase.settings.fragment.SettingsBaseFragment;

public class SetCurrencyFragment extends SettingsBaseFragment implements View.OnClickListener, CurrencyPickerListener {

    private CobeMaterialEditText mEditText;
    private TypefaceButton mSaveButton;
    /**
     * Set by onCurrencyChosen and read when the user confirms the save; it stays null until a
     * currency is picked.
     */
    private Currency selectedCurrency;
    /**
     * The listing type is only carried through to the next screen; nothing else in this class uses
     * it.
     */
    private int mType;

    public static SetCurrencyFragment newInstance(int type) {
        Bundle arg = new Bundle();
        arg.putInt("type", type);

        SetCurrencyFragment fragment = new SetCurrencyFragment();
        fragment.setArguments(arg);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When there are no arguments this is -1. When the bundle lacks "type", getInt returns 0.
        mType = getArguments() != null ? getArguments().getInt("type") : -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_set_currency, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound here, after inflation, so every findViewById in prepareUi finds the
        // inflated layout.
        prepareUi(view);
    }

    @Override
    protected void prepareUi(@NonNull View layoutView) {
        mToolbarTitle = (TypefaceTextView) layoutView.findViewById(R.id.toolbar_title);
        mToolbarBackButton = (TypefaceButton) layoutView.findViewById(R.id.back);
        mToolbarTitle.setText(R.string.set_currency);
        mToolbarBackButton.setOnClickListener(this);

        mEditText = (CobeMaterialEditText) layoutView.findViewById(R.id.content_set_currency_edittext);
        mSaveButton = (TypefaceButton) layoutView.findViewById(R.id.content_set_currency_save_button);

        TypefaceTextView mDescription = (TypefaceTextView) layoutView.findViewById(R.id.content_set_currency_description_txt);
        mDescription.setText(Html.fromHtml(getString(R.string.currency_desc)));

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String txt = s.toString();
                // An empty field greys out and disables the button, and any text enables it in
                // red. This watcher is how picking a currency turns saving on.
                if (TextUtils.isEmpty(txt)) {
                    mSaveButton.setEnabled(false);
                    mSaveButton.setBackgroundColor(getResources().getColor(R.color.silverChalice));
                } else {
                    mSaveButton.setEnabled(true);
                    mSaveButton.setBackgroundColor(getResources().getColor(R.color.sunrise_red));
                }
            }
        });
        // the currency is chosen through a picker dialog, not typed in
        mEditText.setFocusable(false);
        // Clicks on the field open the picker through onClick.
        mEditText.setOnClickListener(this);
        mSaveButton.setOnClickListener(this);
    }

    @Override
    protected void prepareData() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.stay, R.anim.translate_right_out);
                break;
            case R.id.content_set_currency_edittext:
                CurrencyPickerDialog mDialog = new CurrencyPickerDialog();
                mDialog.addCurrencyPickerListener(this);
                // The child fragment manager ties the dialog to this fragment. The listener is
                // registered before show, so a choice always reaches onCurrencyChosen.
                mDialog.show(getChildFragmentManager(), "CurrencyPickerDialog");
                break;

            case R.id.content_set_currency_save_button:
                // Checking isEnabled keeps the save flow from running while the field is empty.
                if (mSaveButton.isEnabled()) handleSaveBtnClick();
                break;


        }
    }

    private void handleSaveBtnClick() {
        // The confirmation text is built from the field text, which holds the chosen currency's
        // short name.
        showAlertDialogWContinueBtn(getString(R.string.popup_currency_selected, mEditText.getText().toString()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The currency is saved only after the user confirms in the dialog.
                CorePreferences.saveDefaultCurrency(getActivity(), selectedCurrency);
                Intent intent = new Intent(getActivity(), PickListingDateActivity.class);
                // This uses the same extra key SetCurrencyActivity reads, so the listing type
                // carries on to the date picker.
                intent.putExtra("key_listing_type", mType);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.translate_left_in, R.anim.stay);
                // The screen finishes after starting the next one, so back does not return here.
                getActivity().finish();
            }
        });
    }

    @Override
    public void onCurrencyChosen(Currency currency) {
        selectedCurrency = currency;
        // Setting the text fires the text watcher, which enables the save button.
        mEditText.setText(currency.getShortName());
    }
}

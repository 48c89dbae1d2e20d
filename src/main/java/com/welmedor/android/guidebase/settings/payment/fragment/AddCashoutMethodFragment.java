/*
 * Screen for entering an IBAN and a BIC and sending them to the backend through Ballista's
 * addCashoutMethod. prepareUi runs from onViewCreated. It binds the views and attaches one shared
 * TextWatcher to both fields, so every edit re-evaluates the submit button. A click on submit
 * reads both fields, shows a progress dialog and posts the request. Success shows a toast and
 * closes the host activity with a slide-out transition, while failure writes a message into the
 * content error view. The back button closes the activity with the same transition.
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
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.model.entities.rest.BaseBackendStatusResponse;
import com.welmedor.android.guidebase.settings.fragment.SettingsBaseFragment;

public class AddCashoutMethodFragment extends SettingsBaseFragment implements View.OnClickListener {

    /**
     * Bound in prepareUi, so it is null until onViewCreated has run; updateBtnState and
     * handleSubmitBtnClick depend on that binding.
     */
    private EditText mIbanEditText;
    private EditText mBicEditText;
    private Button mSaveBtn;
    private TextView mErrorTextView;

    @NonNull
    public static AddCashoutMethodFragment newInstance() {
        return new AddCashoutMethodFragment();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_cashout_method, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prepareUi(view);
    }

    @Override
    protected void prepareUi(@NonNull View layoutView) {
        mToolbarTitle = (TypefaceTextView) layoutView.findViewById(R.id.toolbar_title);
        mToolbarTitle.setText(getString(R.string.add_cashout_method));

        mErrorTextView = (TextView) layoutView.findViewById(R.id.content_error);

        mToolbarBackButton = (TypefaceButton) layoutView.findViewById(R.id.back);
        mToolbarBackButton.setOnClickListener(this);

        mIbanEditText = (EditText) layoutView.findViewById(R.id.content_add_cashout_account);
        mBicEditText = (EditText) layoutView.findViewById(R.id.content_add_cashout_bic);

        // One watcher serves both fields. Only afterTextChanged acts, so the button is refreshed
        // once per edit using the final text of both fields.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                updateBtnState();
            }
        };

        mIbanEditText.addTextChangedListener(textWatcher);
        mBicEditText.addTextChangedListener(textWatcher);

        // Until the first edit fires the watcher, the button keeps the enabled state the layout
        // gives it, with this listener attached.
        mSaveBtn = (Button) layoutView.findViewById(R.id.submit);
        mSaveBtn.setOnClickListener(this);
    }

    private void updateBtnState() {
        String iban = mIbanEditText.getText().toString();
        String bic = mBicEditText.getText().toString();

        // Enabled only when both fields hold at least one character. Whitespace counts, so a
        // single space in each field enables the button.
        boolean enabled = !TextUtils.isEmpty(iban) && !TextUtils.isEmpty(bic);

        if(!enabled) {
            mSaveBtn.setBackgroundColor(getResources().getColor(R.color.silverChalice));
            // Dropping the listener as well as disabling keeps clicks from reaching onClick. The
            // else branch re-attaches this fragment so the submit case works again.
            mSaveBtn.setOnClickListener(null);
            mSaveBtn.setEnabled(false);
        } else {
            mSaveBtn.setBackgroundColor(getResources().getColor(R.color.sunrise_red));
            mSaveBtn.setOnClickListener(this);
            mSaveBtn.setEnabled(true);
        }
    }

    @Override
    protected void prepareData() {}

    @Override
    public void onClick(View v) {
        // Dispatches on view id. The back button and the submit button are the only views
        // registered with this listener.
        switch (v.getId()) {
            case R.id.back:
                getActivity().finish();
                // Called right after finish so the closing uses the stay and slide-right-out
                // animations instead of the default transition.
                getActivity().overridePendingTransition(R.anim.stay, R.anim.translate_right_out);
                break;
            case R.id.submit:
                handleSubmitBtnClick();
                break;
        }
    }

    private void handleSubmitBtnClick() {
        final String iban = mIbanEditText.getText().toString();
        final String bic = mBicEditText.getText().toString();
        boolean errorFound = TextUtils.isEmpty(iban) && TextUtils.isEmpty(bic);

        if(!errorFound) {
            hideKeyboard();
            // The dialog stays up until one of the callbacks below dismisses it.
            showProgressDialog();
            Ballista.getInstance(getActivity()).addCashoutMethod(iban, bic, new ResponseListener<BaseBackendStatusResponse>() {
                @Override
                public void onResponse(BaseBackendStatusResponse data) {
                    // The response can arrive after the fragment is detached. getActivity is then
                    // null, and the callback returns before touching the activity or the views.
                    if (getActivity() == null) return;
                    Toaster.doToast(getActivity(), getString(R.string.success));
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.stay, R.anim.translate_right_out);
                    dismissProgressDialog();
                }

                @Override
                public void onError(Object o) {
                    if (getActivity() == null) return;
                    // The fragment stays open so the user can correct the details, and the message
                    // is set again on each failure.
                    mErrorTextView.setText(R.string.details_entered_invalid);
                    dismissProgressDialog();
                }
            });
        }
    }
}

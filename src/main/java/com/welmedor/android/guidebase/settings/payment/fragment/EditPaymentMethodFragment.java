/*
 * Shows a saved card read-only, with its number and expiry formatted, and lets the user delete it
 * when its status allows. The card arrives as a serializable argument read in onCreate. prepareUi
 * binds the views from onViewCreated, and prepareData fills them from onActivityCreated, closing
 * the host activity when no card was passed. Deletion goes through Ballista, and both callbacks
 * check that the fragment is still attached before using the activity.
 */
package com.welmedor.android.guidebase.settings.payment.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.common.utils.Toaster;
import com.welmedor.android.guidebase.common.views.CobeMaterialEditText;
import com.welmedor.android.guidebase.common.views.TypefaceButton;
import com.welmedor.android.guidebase.common.views.TypefaceTextView;
import com.welmedor.android.guidebase.common.views.ViewUtils;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.core.volley.utils.VolleyErrorHelper;
import com.welmedor.android.guidebase.model.entities.rest.BaseBackendStatusResponse;
import com.welmedor.android.guidebase.model.entities.rest.payment.PaymentItem;
import com.welmedor.android.guidebase.settings.fragment.SettingsBaseFragment;

import java.io.Serializable;
import java.util.Locale;

public class EditPaymentMethodFragment extends SettingsBaseFragment implements View.OnClickListener {

    private static final String KEY_PAYMENT_ITEM = "payment_item";

    private CobeMaterialEditText mCardNumberEditText;
    private CobeMaterialEditText mCardValidUntilEditText;
    private TextView mDeletePaymentMethodTextView;
    /**
     * Card from the arguments; it is null when the key is missing or holds another type, and
     * prepareData then closes the activity.
     */
    private PaymentItem mPaymentItem;

    @NonNull
    public static EditPaymentMethodFragment newInstance(@NonNull final PaymentItem paymentItem){
        final Bundle args = new Bundle();
        args.putSerializable(KEY_PAYMENT_ITEM, paymentItem);

        final EditPaymentMethodFragment fragment = new EditPaymentMethodFragment();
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
     * Only a PaymentItem is accepted; a value of any other type is ignored rather than cast.
     */
    private void handleBundleArgs(final Bundle args) {
        if(args.containsKey(KEY_PAYMENT_ITEM)){
            final Serializable serializable = args.getSerializable(KEY_PAYMENT_ITEM);
            if(serializable instanceof PaymentItem){
                mPaymentItem = (PaymentItem) serializable;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_payment_method, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prepareUi(view);
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prepareData();
    }

    @Override
    protected void prepareUi(@NonNull final View layoutView) {
        // The title and back button are locals that shadow the inherited fields of the same names;
        // only the click listener keeps a link back to this fragment.
        TypefaceTextView mToolbarTitle = (TypefaceTextView) layoutView.findViewById(R.id.toolbar_title);
        mToolbarTitle.setText(getString(R.string.edit_payment_method));

        final TypefaceButton mToolbarBackButton = (TypefaceButton) layoutView.findViewById(R.id.back);
        mToolbarBackButton.setOnClickListener(this);

        mCardNumberEditText = (CobeMaterialEditText) layoutView.findViewById(R.id.content_add_payment_card_number);
        mCardValidUntilEditText = (CobeMaterialEditText) layoutView.findViewById(R.id.content_add_payment_card_valid_until);
        mDeletePaymentMethodTextView = (TextView) layoutView.findViewById(R.id.content_add_payment_delete);
        mDeletePaymentMethodTextView.setOnClickListener(this);
    }

    @Override
    protected void prepareData() {
        if(mPaymentItem != null) {
            // Deletion is offered only for the status UNUSED or INVALID. The status is upper-cased
            // with Locale.ENGLISH so the device locale cannot change the letters; under Turkish
            // casing rules, for example, "invalid" would become a dotted-İ form that does not
            // match.
            final boolean deleteEnabled = TextUtils.equals(mPaymentItem.getStat().getStatus().toUpperCase(Locale.ENGLISH), "UNUSED") ||
                    TextUtils.equals(mPaymentItem.getStat().getStatus().toUpperCase(Locale.ENGLISH), "INVALID");

            // INVISIBLE rather than GONE keeps the layout spacing the same whichever way the
            // status falls.
            mDeletePaymentMethodTextView.setVisibility(deleteEnabled ? View.VISIBLE : View.INVISIBLE);

            mCardNumberEditText.setText(ViewUtils.formatCardNumber(mPaymentItem.getCardNumber()));

            // The raw expiry is the fallback. "1225" becomes "12/25", while a value shorter than
            // four characters, or a null value, makes the expression throw, and the unformatted
            // value is kept.
            String formattedText = mPaymentItem.getExpire();
            try {
                formattedText = mPaymentItem.getExpire().substring(0, 2) + "/" + mPaymentItem.getExpire().substring(2, 4);
            }catch(Exception e){
            }
            mCardValidUntilEditText.setText(formattedText);
        }else{
            // With no card there is nothing to show, so the host activity is closed.
            getActivity().finish();
        }
    }

    @Override
    public void onClick(final View view) {
        // Taps on any other view match no case and are ignored.
        switch (view.getId()){
            case R.id.back:
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.stay, R.anim.translate_right_out);
                break;
            case R.id.content_add_payment_delete:
                deletePaymentMethod();
                break;
        }
    }

    /**
     * Sends a delete request for the card id. On success it toasts the server's status and closes
     * the activity; on failure it toasts the error and stays open. In both cases the progress
     * dialog is dismissed after that work, and nothing happens if the fragment has detached.
     */
    private void deletePaymentMethod() {
        showProgressDialog();
        Ballista.getInstance(getActivity()).deletePaymentMethod(mPaymentItem.getId(), new ResponseListener<BaseBackendStatusResponse>() {
            @Override
            public void onResponse(BaseBackendStatusResponse data) {
                if (getActivity() == null) return;
                Toaster.doToast(getActivity(), data.getStatus());
                getActivity().finish();
                dismissProgressDialog();
            }

            @Override
            public void onError(Object error) {
                if (getActivity() == null) return;
                VolleyErrorHelper.handleErrorWithToast(error, getActivity());
                dismissProgressDialog();
            }
        });
    }
}

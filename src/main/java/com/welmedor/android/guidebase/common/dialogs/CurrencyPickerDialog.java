/*
 * A dialog fragment that fetches the currency list through Ballista when its view is created. It
 * fills a plain string list with entries shown as "name (short name)" and hides the progress view
 * when the response arrives. mCurrencies keeps the fetched objects in the same order as the
 * adapter's strings, so a tapped row's position selects the matching Currency for the listener. A
 * request error closes the dialog.
 */
package com.welmedor.android.guidebase.common.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.core.volley.interfaces.CurrencyPickerListener;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.model.entities.rest.Currency;

import java.util.ArrayList;
import java.util.List;

// Lists the backend's currencies; a tap reports the currency to the listener and closes the dialog
public class CurrencyPickerDialog extends DialogFragment implements AdapterView.OnItemClickListener {

    /**
     * Holds one listener; adding another replaces it, and with none set a tap only closes the
     * dialog.
     */
    private CurrencyPickerListener mListener;
    private final List<Currency> mCurrencies = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private View mProgress;

    public void addCurrencyPickerListener(CurrencyPickerListener listener) {
        mListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().setTitle(R.string.please_select_currency);
        View view = inflater.inflate(R.layout.dialog_currency_picker, container, false);
        mProgress = view.findViewById(R.id.currency_picker_progress);
        ListView listView = (ListView) view.findViewById(R.id.currency_picker_list);
        // Backed by a new mutable list so that clear and add in the response can change it; rows
        // come only from requestCurrencies.
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        requestCurrencies();
        return view;
    }

    private void requestCurrencies() {
        Ballista.getInstance(getActivity()).requestCurrencies(new ResponseListener<List<Currency>>() {
            @Override
            public void onResponse(List<Currency> currencies) {
                // The response can arrive after the fragment has been detached and its views are
                // gone; this check skips the update then.
                if (!isAdded()) {
                    return;
                }
                mProgress.setVisibility(View.GONE);
                mCurrencies.clear();
                mCurrencies.addAll(currencies);
                mAdapter.clear();
                for (Currency currency : currencies) {
                    mAdapter.add(String.format("%s (%s)", currency.getName(), currency.getShortName()));
                }
            }

            @Override
            public void onError(Object error) {
                if (isAdded()) {
                    // Allowing state loss lets the dialog close even after the activity has saved
                    // its state, where plain dismiss would throw.
                    dismissAllowingStateLoss();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mListener != null) {
            mListener.onCurrencyChosen(mCurrencies.get(position));
        }
        dismiss();
    }
}

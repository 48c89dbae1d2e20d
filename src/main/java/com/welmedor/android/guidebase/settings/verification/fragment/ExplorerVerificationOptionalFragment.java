package com.welmedor.android.guidebase.settings.verification.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;

/**
 * Optional verification of an explorer: ID card or passport, occupation and income range.
 */
public class ExplorerVerificationOptionalFragment extends BaseVerificationOptionalFragment {

    @NonNull
    public static ExplorerVerificationOptionalFragment newInstance() {
        return new ExplorerVerificationOptionalFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_verification_optional_explorer, container, false);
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
    protected void prepareData() {
        showProgress();
        Ballista.getInstance(getActivity()).getUserVerificationStatus(this);
    }
}

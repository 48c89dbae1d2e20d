/*
 * Chooses one of two verification layouts from the session's current user type when the view is
 * inflated: GUIDE gets the guide layout, and any other type gets the explorer layout. Views are
 * prepared in onViewCreated. Once the activity exists, prepareData shows progress and asks
 * Ballista for the user's verification status, passing this fragment as the callback, so the base
 * class handles the reply.
 */
package com.welmedor.android.guidebase.settings.verification.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.core.volley.usersession.UserSession;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.model.entities.UserType;

/**
 * Mandatory verification, in the guide's or the explorer's layout by the current user's type.
 */
public class VerificationFragment extends BaseVerificationFragment {

    @NonNull
    public static VerificationFragment newInstance() {
        return new VerificationFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The type is read each time the view is created, so a change of user type shows only when
        // the view is next rebuilt.
        return inflater.inflate(UserSession.getInstance().getCurrentUserType() == UserType.GUIDE
                ? R.layout.fragment_verification_guide : R.layout.fragment_verification_explorer, container, false);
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

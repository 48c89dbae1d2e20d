/*
 * Fragment with a single button that opens VerificationActivity. onCreateView inflates the layout,
 * onViewCreated hands the view to prepareUi, which registers this fragment as the button's click
 * listener, and onClick starts the activity when that button is the source. prepareData does
 * nothing.
 */
package com.welmedor.android.guidebase.profile.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.fragment.BaseFragment;
import com.welmedor.android.guidebase.settings.verification.activity.VerificationActivity;

/**
 * Shown instead of another user's ratings while the current user is not verified
 */
public class UserNotVerifiedFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Takes no arguments, so a plain new instance is enough and no Bundle is built.
     */
    public static UserNotVerifiedFragment getInstance() {
        return new UserNotVerifiedFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_user_not_verified, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Wiring happens here, once onCreateView has returned, so the inflated layout exists when
        // findViewById runs.
        prepareUi(view);
    }

    @Override
    protected void prepareUi(@NonNull View layoutView) {
        layoutView.findViewById(R.id.user_not_verified_button).setOnClickListener(this);
    }

    @Override
    protected void prepareData() {
    }

    @Override
    public void onClick(View v) {
        // The id check makes the listener ignore clicks from any other view it might be registered
        // on.
        if (v.getId() == R.id.user_not_verified_button) {
            startActivity(new Intent(getActivity(), VerificationActivity.class));
        }
    }
}

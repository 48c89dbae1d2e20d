/*
 * Shows a profile screen whose only wired control is a logout button; onCreateView inflates the
 * layout and hands it to prepareUi, which looks up the button and registers the fragment as its
 * click listener. A click clears the stored backend access information, starts the login screen
 * and finishes the hosting activity.
 */
package com.welmedor.android.guidebase.user.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.fragment.BaseFragment;
import com.welmedor.android.guidebase.core.volley.prefs.CorePreferences;
import com.welmedor.android.guidebase.login.activity.LoginUserActivity;

/**
 * Shows the user profile screen, which holds a logout button
 */
public class UserProfileFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in prepareUi; onClick compares the clicked view against it by identity.
     */
    private Button mLogoutBtn;

    public static BaseFragment newInstance() {
        return new UserProfileFragment();
    }

    public UserProfileFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_user_info, container, false);
        prepareUi(parentView);
        return parentView;
    }

    @Override
    protected void prepareUi(@NonNull View layoutView) {
        mLogoutBtn = (Button) layoutView.findViewById(R.id.logout);
        mLogoutBtn.setOnClickListener(this);
    }

    @Override
    protected void prepareData() {
    }

    @Override
    public void onClick(View v) {
        if (v == mLogoutBtn) {
            // Clear user data
            CorePreferences.resetBackendAccessInformation(getActivity());

            // Take user to login again
            Intent intent = new Intent(getActivity(), LoginUserActivity.class);
            // With CLEAR_TOP, if the login activity is already in the task, the activities above
            // it are closed rather than a second copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // Finishing the host keeps Back from returning to the profile after logout.
            getActivity().finish();
        }
    }
}

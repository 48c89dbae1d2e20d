/*
 * Shows the recovery-sent confirmation and finishes the host activity either after a two second
 * delay or when the user taps anywhere on the view. One Handler and one Runnable are shared: the
 * timer is armed in onResume, cancelled in onPause, and cancelled before a tap notifies the
 * listener, so the finish does not happen twice.
 */
package com.welmedor.android.guidebase.login.recoverpassword.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.fragment.BaseFragment;
import com.welmedor.android.guidebase.login.recoverpassword.listener.RecoverPasswordListener;

/**
 * @see com.welmedor.android.guidebase.login.recoverpassword.activity.RecoverPasswordActivity
 */
public class RecoverPasswordSentFragment extends BaseFragment {

    /**
     * Delay in milliseconds, 2000 being two seconds, before the activity is finished
     * automatically.
     */
    private static final int FINISH_ACTIVITY_MILLIS = 2000;

    private RecoverPasswordListener mListener;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment.
     */
    private final Handler mFinishActivityHandler = new Handler();
    private final Runnable mFinishActivityRunnable = new Runnable() {
        @Override
        public void run() {
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    };

    public static RecoverPasswordSentFragment getInstance() {
        return new RecoverPasswordSentFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof RecoverPasswordListener) {
            mListener = (RecoverPasswordListener) activity;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing first keeps at most one pending finish; after a pause the full two seconds
        // restart rather than continuing.
        mFinishActivityHandler.removeCallbacks(mFinishActivityRunnable);
        mFinishActivityHandler.postDelayed(mFinishActivityRunnable, FINISH_ACTIVITY_MILLIS);
    }

    @Override
    public void onPause() {
        super.onPause();
        mFinishActivityHandler.removeCallbacks(mFinishActivityRunnable);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recover_password_sent, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an attached listener the tap is ignored and the timer still finishes the
                // activity.
                if (mListener != null) {
                    mFinishActivityHandler.removeCallbacks(mFinishActivityRunnable);
                    mListener.onRecoverPasswordFragmentClosed();
                }
            }
        });
    }

    @Override
    protected void prepareUi(@NonNull View layoutView) {

    }

    @Override
    protected void prepareData() {

    }
}

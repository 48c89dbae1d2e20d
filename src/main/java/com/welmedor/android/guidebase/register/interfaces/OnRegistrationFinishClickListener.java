package com.welmedor.android.guidebase.register.interfaces;

/**
 * Listener for an event when the user presses the finished button at the end of
 * the registration flow.
 */
public interface OnRegistrationFinishClickListener {
    /**
     * Two separate callbacks: one for verify-me, one for finish.
     */
    void onVerifyMeButtonPressed();

    void onFinishButtonPressed();
}

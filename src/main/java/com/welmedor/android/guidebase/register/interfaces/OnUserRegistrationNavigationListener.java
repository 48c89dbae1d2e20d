package com.welmedor.android.guidebase.register.interfaces;

/**
 * Interface used to provide a listener for whenever the next
 * button is pressed under the user registration flow.
 */
public interface OnUserRegistrationNavigationListener {
    /**
     * Takes no arguments; the press itself is the whole event.
     */
    void onNextBtnClick();
}

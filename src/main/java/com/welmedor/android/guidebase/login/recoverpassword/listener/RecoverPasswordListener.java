/*
 * Callbacks from the password recovery fragments to their host activity.
 */
package com.welmedor.android.guidebase.login.recoverpassword.listener;

public interface RecoverPasswordListener {

    void onRecoverPasswordSent();
    void onRecoverPasswordFragmentClosed();
}

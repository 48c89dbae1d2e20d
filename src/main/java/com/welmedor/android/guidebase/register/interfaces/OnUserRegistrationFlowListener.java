/*
 * Callbacks through which each registration step hands its collected values to the host, one
 * method per step.
 */
package com.welmedor.android.guidebase.register.interfaces;

import android.support.annotation.NonNull;

import com.welmedor.android.guidebase.model.entities.LanguageWrapper;

import java.util.List;

/**
 * Listener used for communication between fragments at the user registration flow.
 */
public interface OnUserRegistrationFlowListener {
    void onUserFirstStepRegistration(@NonNull String email, @NonNull String password);

    void onUserSecondStepRegistration(@NonNull String firstName,
                                      @NonNull String lastName,
                                      String imagePath);

    void onUserThirdStepRegistration(
            @NonNull LanguageWrapper nativeLanguage,
            @NonNull List<LanguageWrapper> otherLanguages,
            @NonNull String address);
}

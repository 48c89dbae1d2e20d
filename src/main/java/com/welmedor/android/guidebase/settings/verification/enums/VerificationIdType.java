package com.welmedor.android.guidebase.settings.verification.enums;

/**
 * Enumerator holding the different types of ID.
 */

public enum VerificationIdType {
    /**
     * Declaration order fixes each constant's ordinal() value.
     */
    CERTIFICATE,
    FRONT,
    BACK,
    NONE
}

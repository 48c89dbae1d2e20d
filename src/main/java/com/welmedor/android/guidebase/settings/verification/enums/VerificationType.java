package com.welmedor.android.guidebase.settings.verification.enums;

/**
 * Enumerator that holds the supported verification types.
 */

public enum VerificationType {
    /**
     * Declaration order fixes each constant's ordinal() value.
     */
    PASSPORT,
    IDCARD,
    NONE
}

package com.welmedor.android.guidebase.urls;

import android.text.TextUtils;

import com.welmedor.android.guidebase.model.entities.UserType;

import java.util.Locale;

/**
 * Acts as an container class and expose public static methods in order
 * to get the link related to different system information
 */
public class GuideBaseLinksHelper {

    /**
     * Maps the device language to one of the three supported values. Any other language falls back
     * to ENGLISH. equalsIgnoreCase matches the lowercase codes Locale returns, such as "fr".
     */
    private static GuideBaseLanguages getSystemLanguage() {
        GuideBaseLanguages language;
        String deviceLanguage = Locale.getDefault().getLanguage();
        if ("FR".equalsIgnoreCase(deviceLanguage)) {
            language = GuideBaseLanguages.FRANCE;
        } else if ("DE".equalsIgnoreCase(deviceLanguage)) {
            language = GuideBaseLanguages.GERMAN;
        } else {
            language = GuideBaseLanguages.ENGLISH;
        }

        return language;
    }

    /**
     * @return A {@link String} containing the URL of the Privacy Policy page
     * discriminant upon a defined system language
     */
    public static String getPrivacyPolicyUrl() {
        String systemUrl;
        GuideBaseLanguages deviceLanguage = getSystemLanguage();

        // getSystemLanguage only returns the three listed values. The default branch is a fallback
        // to English in case the enum gains a value.
        switch (deviceLanguage) {
            case ENGLISH:
                systemUrl = "http://www.tourportal.example/#/en/policies/privacy";
                break;
            case GERMAN:
                systemUrl = "http://www.tourportal.example/#/de/policies/privacy";
                break;
            case FRANCE:
                systemUrl = "http://www.tourportal.example/#/fr/policies/privacy";
                break;
            default:
                systemUrl = "http://www.tourportal.example/#/en/policies/privacy";
                break;
        }

        return systemUrl;
    }

    /**
     * @return A {@link String} containing the URL of the Refunds page
     * discriminant upon a defined system language
     */
    public static String getRefundUrl() {
        String systemUrl;
        GuideBaseLanguages deviceLanguage = getSystemLanguage();

        switch (deviceLanguage) {
            case ENGLISH:
                systemUrl = "http://www.tourportal.example/#/en/refunds";
                break;
            case GERMAN:
                systemUrl = "http://www.tourportal.example/#/de/refunds";
                break;
            case FRANCE:
                systemUrl = "http://www.tourportal.example/#/fr/refunds";
                break;
            default:
                systemUrl = "http://www.tourportal.example/#/en/refunds";
                break;
        }

        return systemUrl;
    }

    /**
     * @return A {@link String} containing the URL of the Contact page
     * discriminant upon a defined system language
     */
    public static String getHelpAndContactUrl() {
        String systemUrl;
        GuideBaseLanguages deviceLanguage = getSystemLanguage();

        // Same support page as getNeedHelpUrl.
        switch (deviceLanguage) {
            case ENGLISH:
                systemUrl = "http://www.tourportal.example/#/en/support";
                break;
            case GERMAN:
                systemUrl = "http://www.tourportal.example/#/de/support";
                break;
            case FRANCE:
                systemUrl = "http://www.tourportal.example/#/fr/support";
                break;
            default:
                systemUrl = "http://www.tourportal.example/#/en/support";
                break;
        }

        return systemUrl;
    }


    /**
     * @return A {@link String} containing the URL of the Support page
     * discriminant upon a defined system language
     */
    public static String getNeedHelpUrl() {
        String systemUrl;
        GuideBaseLanguages deviceLanguage = getSystemLanguage();

        // Same support page as getHelpAndContactUrl.
        switch (deviceLanguage) {
            case ENGLISH:
                systemUrl = "http://www.tourportal.example/#/en/support";
                break;
            case GERMAN:
                systemUrl = "http://www.tourportal.example/#/de/support";
                break;
            case FRANCE:
                systemUrl = "http://www.tourportal.example/#/fr/support";
                break;
            default:
                systemUrl = "http://www.tourportal.example/#/en/support";
                break;
        }

        return systemUrl;
    }

    /**
     * @param userType User type ({@link UserType#EXPLORER} or another type) that determines the URL returned
     * @return A {@link String} containing the URL of the Terms and Conditions page
     * discriminant upon a defined system language
     */
    public static String getTermsAndConditionsUrl(UserType userType) {
        // Any userType other than EXPLORER, including null, gets the guides page. The ==
        // comparison cannot throw on null.
        String systemUrl;
        GuideBaseLanguages deviceLanguage = getSystemLanguage();

        switch (deviceLanguage) {
            case ENGLISH:
                systemUrl = (userType == UserType.EXPLORER)
                        ? "http://www.tourportal.example/#/en/policies/explorer"
                        : "http://www.tourportal.example/#/en/policies/guides";
                break;
            case GERMAN:
                systemUrl = (userType == UserType.EXPLORER)
                        ? "http://www.tourportal.example/#/de/policies/explorer"
                        : "http://www.tourportal.example/#/de/policies/guides";
                break;
            case FRANCE:
                systemUrl = (userType == UserType.EXPLORER)
                        ? "http://www.tourportal.example/#/fr/policies/explorer"
                        : "http://www.tourportal.example/#/fr/policies/guides";
                break;
            // The fallback returns the English explorer page whatever userType is.
            default:
                systemUrl = "http://www.tourportal.example/#/en/policies/explorer";
                break;
        }

        return systemUrl;
    }

    public enum GuideBaseLanguages {
        ENGLISH,
        GERMAN,
        FRANCE;
    }
}

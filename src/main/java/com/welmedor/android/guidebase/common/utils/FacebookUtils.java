/*
 * Read permissions requested at Facebook login: public profile and email.
 */
package com.welmedor.android.guidebase.common.utils;

import java.util.Arrays;
import java.util.List;

public class FacebookUtils {

    public static List<String> getPermissionsList() {
        return Arrays.asList("public_profile", "email");
    }
}

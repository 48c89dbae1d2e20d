/*
 * Holds two permission name strings, each prefixed with the application's package name, as
 * constants.
 */
package com.welmedor.android.guidebase;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.welmedor.android.guidebase.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.welmedor.android.guidebase.permission.MAPS_RECEIVE";
    }
}

/*
 * A single callback telling a listener that a fragment has loaded.
 */
package com.welmedor.android.guidebase.common.interfaces;

public interface FragmentLifecycleListener {
    void onFragmentLoaded();
}

/*
 * Slide fragment whose layout resource id travels in its arguments Bundle, so the value is still
 * there when the system recreates the fragment from saved state.
 */
package com.welmedor.android.guidebase.welcome.fragment;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One slide of the welcome carousel; shows the layout it was created with.
 */
public class WelcomeFragment extends Fragment {

    private static final String KEY_LAYOUT_RES = "key_layout_res";

    public static Fragment newInstance(@LayoutRes int layoutRes) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_LAYOUT_RES, layoutRes);

        WelcomeFragment fragment = new WelcomeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Relies on the arguments set by newInstance; a fragment built with the bare constructor
        // has none, and getArguments() then returns null.
        return inflater.inflate(getArguments().getInt(KEY_LAYOUT_RES), container, false);
    }
}

/*
 * Abstract base for settings screens that adds toolbar back-button and title fields, which each
 * subclass looks up and wires in its own layout.
 */
package com.welmedor.android.guidebase.settings.fragment;

import com.welmedor.android.guidebase.base.fragment.BaseFragment;
import com.welmedor.android.guidebase.common.views.TypefaceButton;
import com.welmedor.android.guidebase.common.views.TypefaceTextView;

public abstract class SettingsBaseFragment extends BaseFragment
{
    protected TypefaceButton mToolbarBackButton;

    protected TypefaceTextView mToolbarTitle;
}

package com.welmedor.android.guidebase.search.events;

/**
 * Posted by the fragments of the search screen when they are shown.
 */
public class FragmentChangedEvent {

    private final FragmentType mFragmentType;

    public FragmentChangedEvent(FragmentType fragmentType) {
        mFragmentType = fragmentType;
    }

    public FragmentType getmFragmentType() {
        return mFragmentType;
    }
}

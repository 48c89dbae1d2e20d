package com.welmedor.android.guidebase.common.views.filter.pull;

// States and the contract of the header shown above a PullToFilterLayout
public interface PullToFilterHeaderView {

    int STATE_NORMAL = 0;
    int STATE_READY = 1;
    int STATE_REFRESHING = 2;
    int STATE_COMPLETE = 3;

    interface CustomSwipeRefreshHeadLayout {
        void setState(int state);

        void setAction(int action);

        void updateData(float progress);
    }
}

/*
 * Created through getInstance with a mask of the public flags. setup computes the layout flags
 * once and applies them to the anchor view, and hide adds the hiding flags on top of those stored
 * layout flags. For that reason hide depends on setup having run first.
 */
package com.welmedor.android.guidebase.common.views;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

// Hides the system UI (status bar, and the navigation bar with FLAG_HIDE_NAVIGATION) of an activity
public class SystemUiHider {

    public static final int FLAG_LAYOUT_IN_SCREEN_OLDER_DEVICES = 0x1;
    public static final int FLAG_FULLSCREEN = 0x2;
    /**
     * Contains the FLAG_FULLSCREEN bit, and the checks below require every bit to be set. Hiding
     * navigation therefore implies fullscreen, and a mask of 0x4 alone does not match (0x4 !=
     * 0x6).
     */
    public static final int FLAG_HIDE_NAVIGATION = FLAG_FULLSCREEN | 0x4;

    private final Activity mActivity;
    private final View mAnchorView;
    private final int mFlags;
    private int mLayoutFlags;

    private SystemUiHider(Activity activity, View anchorView, int flags) {
        mActivity = activity;
        mAnchorView = anchorView;
        mFlags = flags;
    }

    public static SystemUiHider getInstance(Activity activity, View anchorView, int flags) {
        return new SystemUiHider(activity, anchorView, flags);
    }

    public void setup() {
        // LAYOUT_STABLE keeps the content insets constant while the bars show and hide, so the
        // layout does not jump.
        mLayoutFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if ((mFlags & FLAG_FULLSCREEN) != 0) {
            // Content is laid out behind the status bar in advance, so hiding the bar later does
            // not resize it.
            mLayoutFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        if ((mFlags & FLAG_HIDE_NAVIGATION) == FLAG_HIDE_NAVIGATION) {
            mLayoutFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        if ((mFlags & FLAG_LAYOUT_IN_SCREEN_OLDER_DEVICES) != 0) {
            // Adds a window-level flag for older devices, controlled by its own bit.
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        }
        mAnchorView.setSystemUiVisibility(mLayoutFlags);
    }

    public void hide() {
        // The stored layout flags are kept so the layout does not change, and LOW_PROFILE dims
        // whatever bars stay visible.
        int visibility = mLayoutFlags | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        if ((mFlags & FLAG_FULLSCREEN) != 0) {
            visibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if ((mFlags & FLAG_HIDE_NAVIGATION) == FLAG_HIDE_NAVIGATION) {
            visibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        mAnchorView.setSystemUiVisibility(visibility);
    }
}

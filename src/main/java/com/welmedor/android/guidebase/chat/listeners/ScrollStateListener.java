/*
 * Single callback reporting the scroll state when a touch ends or is cancelled.
 */
package com.welmedor.android.guidebase.chat.listeners;

import com.github.ksoichiro.android.observablescrollview.ScrollState;

public interface ScrollStateListener {

    void onUpOrCancelMotionEvent(ScrollState scrollState);
}

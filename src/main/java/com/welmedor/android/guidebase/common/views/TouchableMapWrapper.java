/*
 * Listeners can be added but never removed. Each one receives the wall-clock time of every
 * ACTION_UP that reaches this wrapper. The event then goes on to the wrapped map unchanged, so
 * listening never consumes a touch.
 */
package com.welmedor.android.guidebase.common.views;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

// Wraps the map view and reports when the user lifts the finger after moving the map
public class TouchableMapWrapper extends FrameLayout {

    public interface UpdateMapAfterUserInterection {
        void onUpdateMapAfterUserInterection(long time);
    }

    private final List<UpdateMapAfterUserInterection> mListeners = new ArrayList<>();

    public TouchableMapWrapper(Context context) {
        super(context);
    }

    public void addUpdateMapAfterUserInterection(UpdateMapAfterUserInterection listener) {
        mListeners.add(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the last finger lifting arrives as ACTION_UP; extra fingers lift with
        // ACTION_POINTER_UP and are not reported.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            for (UpdateMapAfterUserInterection listener : mListeners) {
                listener.onUpdateMapAfterUserInterection(System.currentTimeMillis());
            }
        }
        return super.dispatchTouchEvent(event);
    }
}

/*
 * Callback run when the clickable range described by an InputObject is tapped.
 */
package com.welmedor.android.guidebase.common.views.spannables;

public interface SpanClickListener {
    void onTextClick(InputObject element);
}

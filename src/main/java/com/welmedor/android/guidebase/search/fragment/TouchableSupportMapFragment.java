/*
 * Wraps the map fragment's content view in a TouchableMapWrapper so touches on the map can be
 * observed, while getView still returns the unwrapped map view. Callers register a
 * post-interaction callback, which is passed on to the wrapper.
 */
package com.welmedor.android.guidebase.search.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidmapsextensions.SupportMapFragment;
import com.welmedor.android.guidebase.common.views.TouchableMapWrapper;

public class TouchableSupportMapFragment extends SupportMapFragment {
	public View mOriginalContentView;
	public TouchableMapWrapper mTouchView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		mOriginalContentView = super.onCreateView(inflater, parent, savedInstanceState);
		mTouchView = new TouchableMapWrapper(getActivity());

		mTouchView.addView(mOriginalContentView);

        return mTouchView;
	}

	@Override
	public View getView() {
		return mOriginalContentView;
	}

	public void addUpdateMapAfterUserInterection(TouchableMapWrapper.UpdateMapAfterUserInterection updateMapAfterUserInterection) {
		// The wrapper exists only after onCreateView, so a callback added before that is dropped.
		if (mTouchView != null) {
			mTouchView.addUpdateMapAfterUserInterection(updateMapAfterUserInterection);
		}
   }
}

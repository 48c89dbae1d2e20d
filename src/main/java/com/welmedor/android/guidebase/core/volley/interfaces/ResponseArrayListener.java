package com.welmedor.android.guidebase.core.volley.interfaces;

import java.util.List;

/**
 * Callback of a backend call answering with a JSON array.
 */
public interface ResponseArrayListener<T> {

    void onResponse(List<T> data);

    void onError(Object error);
}

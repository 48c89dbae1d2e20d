package com.welmedor.android.guidebase.core.volley.interfaces;

/**
 * Callback of a backend call: the parsed answer, or the error (a VolleyError or a message String).
 */
public interface ResponseListener<T> {

    void onResponse(T data);

    void onError(Object error);
}

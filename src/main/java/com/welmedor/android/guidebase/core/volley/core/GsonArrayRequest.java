/*
 * Volley GET request that decodes the body with the charset from the response headers, falling
 * back to GsonRequest.CHARSET, and parses it with Gson as a List of the given element class.
 * Success passes the parsed cache headers along; an unsupported charset or bad JSON becomes a
 * ParseError for the error listener. The timeout comes from GsonRequest.TIMEOUT_MS.
 */
package com.welmedor.android.guidebase.core.volley.core;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * GET request whose answer is a top-level JSON array, parsed by Gson into a List of T.
 */
public class GsonArrayRequest<T> extends Request<List<T>> {

    /**
     * Element type, needed at runtime because the generic List type is erased.
     */
    private final Class<T> mClass;
    private final Response.Listener<List<T>> mListener;

    public GsonArrayRequest(Context context, String url, Class<T> clazz, JsonObject body,
                            Response.Listener<List<T>> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        mClass = clazz;
        mListener = listener;
        // A retry count of 0 means one attempt with no retries.
        setRetryPolicy(new DefaultRetryPolicy(GsonRequest.TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    protected Response<List<T>> parseNetworkResponse(NetworkResponse response) {
        try {
            // The bytes are decoded as a whole string before Gson reads them.
            final String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, GsonRequest.CHARSET));
            // getParameterized builds List<mClass> at runtime; a plain List type would give Gson's
            // generic maps instead of T objects.
            final List<T> list = new Gson().fromJson(json, TypeToken.getParameterized(List.class, mClass).getType());
            return Response.success(list, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonParseException e) {
            // Both failures become one ParseError.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(List<T> response) {
        // Called by Volley only after a successful parse.
        mListener.onResponse(response);
    }
}

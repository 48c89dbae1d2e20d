/*
 * Builds Volley requests whose reply becomes a typed object handed to one success listener. The
 * constructors fix the method, the body and the retry policy. When sending, Volley asks
 * getHeaders, getBodyContentType and getBody for the request data. On reply it calls
 * parseNetworkResponse and passes a successful result to deliverResponse. Parse failures become a
 * ParseError, which Volley sends to the error listener.
 */
package com.welmedor.android.guidebase.core.volley.core;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley request with an optional JSON body (GET without a body, POST with one, unless a method is given),
 * whose answer is parsed by Gson into T (String and JSONObject are returned as they come).
 */
public class GsonRequest<T> extends Request<T> {

    /**
     * Allows 15 seconds per attempt. The retry policy set in the constructor allows zero retries,
     * so a slow server fails after a single timeout.
     */
    static final int TIMEOUT_MS = 15000;
    static final String CHARSET = "UTF-8";

    private static final Gson sGson = new Gson();

    private final Class<T> mClass;
    private final JsonObject mBody;
    private final Response.Listener<T> mListener;
    /**
     * getHeaders returns this map as it is. appendHeaders adds entries and overwrites any keys
     * already present.
     */
    private final Map<String, String> mHeaders = new HashMap<>();

    public GsonRequest(Context context, String url, Class<T> clazz, JsonObject body,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(context, body == null ? Method.GET : Method.POST, url, clazz, body, listener, errorListener);
    }

    public GsonRequest(Context context, int method, String url, Class<T> clazz, JsonObject body,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mClass = clazz;
        mBody = body;
        mListener = listener;
        setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    public void appendHeaders(Map<String, String> headers) {
        mHeaders.putAll(headers);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders;
    }

    protected JsonObject getJsonBody() {
        return mBody;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            // A null body sends no payload, which is how the GET case from the short constructor
            // goes out. Otherwise the JSON text is encoded as UTF-8, matching the declared content
            // type.
            return mBody == null ? null : mBody.toString().getBytes(CHARSET);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the charset named in the response Content-Type header, or UTF-8 when
            // none is given.
            final String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, CHARSET));
            return Response.success(parse(json, mClass), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonParseException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T parse(String json, Class<T> clazz) throws JSONException {
        if (clazz == String.class) {
            return (T) json;
        }
        if (clazz == JSONObject.class) {
            return (T) new JSONObject(json);
        }
        return sGson.fromJson(json, clazz);
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }
}

/*
 * Turns a Volley error into text for the user and can show it as a short toast. Server and auth
 * failures go to handleServerError, which parses the response body for the listed 4xx codes; other
 * paths return the generic error string resource.
 */
package com.welmedor.android.guidebase.core.volley.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.welmedor.android.guidebase.common.utils.Logger;
import com.welmedor.android.guidebase.core.R;
import com.welmedor.android.guidebase.model.entities.rest.VolleyErrorModel;
import com.google.gson.Gson;

/**
 * Returns appropriate message which is to be displayed to the user against the specified error
 * object.
 */
public class VolleyErrorHelper {

    public static void handleErrorWithToast(@NonNull Object error, Context context) {
        // A null context leaves no resources to resolve the text from and nothing to show a toast
        // on, so nothing happens.
        if (context != null) {
            String message = getMessage(error, context);
            if (!TextUtils.isEmpty(message)) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static String getMessage(@NonNull Object error, Context context) {
        if (context == null) {
            return "error";
        }

        boolean isAuthError = false;
        try {
            // Any error that is not a NoConnectionError fails the cast, and a null message fails
            // contains; the exception is logged and isAuthError stays false.
            isAuthError = ((NoConnectionError) error).getMessage().contains(context.getResources().getString(R.string.error));
        }catch (Exception e) {
            Logger.doLogException(e);
        }

        // Every branch except the server one returns the same string resource.
        return isAuthError ? context.getResources().getString(R.string.error)
                : isServerProblem(error) ? handleServerError(error, context)
                : isNetworkProblem(error) ? context.getResources().getString(R.string.error)
                : context.getResources().getString(R.string.error);
    }

    private static boolean isNetworkProblem(@NonNull Object error) {
        return error instanceof NetworkError;
    }

    private static boolean isServerProblem(@NonNull Object error) {
        return error instanceof ServerError || error instanceof AuthFailureError;
    }

    private static String handleServerError(@NonNull Object err, Context context) {
        if (context == null) {
            return "error";
        }

        if (err instanceof VolleyError) {
            VolleyError error = (VolleyError) err;
            NetworkResponse response = error.networkResponse;

            if (response != null) {
                // Only these status codes have their body parsed; any other code, or a missing
                // response, falls through to the generic string.
                switch (response.statusCode) {
                    case 400:
                    case 401:
                    case 404:
                    case 405:
                    case 419:
                    case 420:
                    case 421:
                    case 422:
                        // The body bytes are decoded with the platform default charset before Gson
                        // maps them onto VolleyErrorModel.
                        String jsonError = new String(response.data);
                        Logger.doLog(jsonError);
                        try {
                            VolleyErrorModel errorObj = new Gson().fromJson(jsonError, VolleyErrorModel.class);
                            return "Error: " + errorObj.getError() + ", Description: " + errorObj.getErrorDescription();
                        } catch (Exception e) {
                            // Just in case the backend server returns a string (and not a JSON)
                            Logger.doLogException(e);
                            // An empty body makes fromJson return null, so the dereference throws
                            // and the empty text is returned, which handleErrorWithToast then
                            // skips.
                            return jsonError;
                        }
                }
            }
        }
        return context.getResources().getString(R.string.error);
    }

}

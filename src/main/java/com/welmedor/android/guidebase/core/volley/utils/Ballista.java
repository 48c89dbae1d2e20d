/*
 * Wraps the app's backend, a nationality lookup service and Google place and location search
 * behind one singleton that owns a single Volley RequestQueue. Each public method resolves its URL
 * from string resources in the stored application context and builds a Gson JsonObject body where
 * one is needed. It then attaches bearer-token headers read from CorePreferences, enqueues a
 * GsonRequest, GsonArrayRequest, VolleyMultiPartRequest or StringRequest, and forwards the outcome
 * to a ResponseListener, often unwrapping a wrapper's getData() first. Callers must obtain the
 * object through getInstance, which fixes the context and queue on first use. All methods except
 * searchMapSync and sendDeviceTokenSync return at once; those two block on a RequestFuture for up
 * to ten seconds.
 */
package com.welmedor.android.guidebase.core.volley.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welmedor.android.guidebase.core.R;
import com.welmedor.android.guidebase.core.volley.core.GsonArrayRequest;
import com.welmedor.android.guidebase.core.volley.core.GsonRequest;
import com.welmedor.android.guidebase.core.volley.core.VolleyMultiPartRequest;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseArrayListener;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.prefs.CorePreferences;
import com.welmedor.android.guidebase.model.entities.PaymentBookingModel;
import com.welmedor.android.guidebase.model.entities.UserType;
import com.welmedor.android.guidebase.model.entities.rest.AccessTokenResponseModel;
import com.welmedor.android.guidebase.model.entities.rest.BaseBackendStatusResponse;
import com.welmedor.android.guidebase.model.entities.rest.Currency;
import com.welmedor.android.guidebase.model.entities.rest.CurrencyWrapper;
import com.welmedor.android.guidebase.model.entities.rest.GoogleLocationSearchWrapper;
import com.welmedor.android.guidebase.model.entities.rest.NationalityData;
import com.welmedor.android.guidebase.model.entities.rest.RequestPasswordResponse;
import com.welmedor.android.guidebase.model.entities.rest.SportActivity;
import com.welmedor.android.guidebase.model.entities.rest.SportActivityWrapper;
import com.welmedor.android.guidebase.model.entities.rest.booking.BookableEvent;
import com.welmedor.android.guidebase.model.entities.rest.conversation.ChatCheck;
import com.welmedor.android.guidebase.model.entities.rest.conversation.ChatHistory;
import com.welmedor.android.guidebase.model.entities.rest.conversation.Conversation;
import com.welmedor.android.guidebase.model.entities.rest.conversation.ConversationHistoryResponse;
import com.welmedor.android.guidebase.model.entities.rest.conversation.ConversationWrapper;
import com.welmedor.android.guidebase.model.entities.rest.conversation.GuideOfferToExplorer;
import com.welmedor.android.guidebase.model.entities.rest.conversation.MessagingType;
import com.welmedor.android.guidebase.model.entities.rest.conversation.PostMessageResponse;
import com.welmedor.android.guidebase.model.entities.rest.listings.CalendarTimestampWrapper;
import com.welmedor.android.guidebase.model.entities.rest.listings.ImageData;
import com.welmedor.android.guidebase.model.entities.rest.listings.ListingData;
import com.welmedor.android.guidebase.model.entities.rest.listings.ListingDataArrayWrapper;
import com.welmedor.android.guidebase.model.entities.rest.listings.ListingDataResponse;
import com.welmedor.android.guidebase.model.entities.rest.listings.ListingDataWrapper;
import com.welmedor.android.guidebase.model.entities.rest.offer.BookingDetailsSummaryResponse;
import com.welmedor.android.guidebase.model.entities.rest.offer.ListingOffer;
import com.welmedor.android.guidebase.model.entities.rest.offer.TripOffer;
import com.welmedor.android.guidebase.model.entities.rest.payment.PaymentCard;
import com.welmedor.android.guidebase.model.entities.rest.payment.PaymentCardWrapper;
import com.welmedor.android.guidebase.model.entities.rest.payment.PaymentItem;
import com.welmedor.android.guidebase.model.entities.rest.payment.PaymentMethods;
import com.welmedor.android.guidebase.model.entities.rest.places.Predictions;
import com.welmedor.android.guidebase.model.entities.rest.profile.GuidebaseUser;
import com.welmedor.android.guidebase.model.entities.rest.profile.ProfileInfoResponse;
import com.welmedor.android.guidebase.model.entities.rest.profile.Review;
import com.welmedor.android.guidebase.model.entities.rest.profile.ReviewsResponse;
import com.welmedor.android.guidebase.model.entities.rest.profile.UserLanguage;
import com.welmedor.android.guidebase.model.entities.rest.search.GuideAvailability;
import com.welmedor.android.guidebase.model.entities.rest.search.GuideAvailabilityWrapper;
import com.welmedor.android.guidebase.model.entities.rest.search.MapsData;
import com.welmedor.android.guidebase.model.entities.rest.search.MapsDataWrapper;
import com.welmedor.android.guidebase.model.entities.rest.settings.policy.PrivacyPolicyData;
import com.welmedor.android.guidebase.model.entities.rest.settings.policy.PrivacyPolicyResponse;
import com.welmedor.android.guidebase.model.entities.rest.settings.policy.UserNotificationsSettings;
import com.welmedor.android.guidebase.model.entities.rest.settings.policy.UserNotificationsSettingsResponse;
import com.welmedor.android.guidebase.model.entities.rest.settings.policy.UserNotificationsSettingsWrapper;
import com.welmedor.android.guidebase.model.entities.rest.verification.Verification;
import com.welmedor.android.guidebase.model.entities.rest.verification.VerificationWrapper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public class Ballista {

    /**
     * JSON property names shared by several request bodies. Changing one changes the wire format
     * of every method that uses it; for example KEY_LANGUAGES, KEY_DATA and KEY_DEFAULT together
     * shape the languages object in both profile-edit bodies, and KEY_ADDRESS and KEY_BIRTHDAY
     * appear in the verification bodies.
     */
    private static final String KEY_DATA = "data";
    private static final String KEY_TYPE = "type";
    private static final String KEY_ACTIVITIES = "activities";
    private static final String KEY_LANGUAGES = "languages";
    private static final String KEY_ABOUT = "about";
    private static final String KEY_DEFAULT = "default";
    private static final String KEY_FIRST_NAME = "firstname";
    private static final String KEY_LAST_NAME = "lastname";
    private static final String KEY_LOCATION = "location";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_GRANT_TYPE = "grant_type";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_BIRTHDAY = "birthday";

    /**
     * Values for the grant_type property. loginUser sends "normal", registerUser sends "password",
     * requestRefreshToken sends "refresh_token", and both Facebook register and login calls send
     * "facebook". The backend apparently tells these flows apart by this value, because login
     * calls share one endpoint.
     */
    private static final String VALUE_GRANT_TYPE_NORMAL = "normal";
    private static final String VALUE_GRANT_TYPE_PASSWORD = "password";
    private static final String VALUE_GRANT_TYPE_REFRESH_TOKEN = "refresh_token";
    private static final String VALUE_GRANT_TYPE_FACEBOOK = "facebook";

    /**
     * Application context, not the caller's context, so the long-lived singleton does not hold on
     * to an Activity. Methods read string resources and the stored access token through it.
     */
    private final Context mContext;

    /**
     * The one queue that every request built here, and every request passed to add(), goes
     * through. It is created once in the constructor and never replaced.
     */
    private final RequestQueue mRequestQueue;

    /**
     * Lazily created shared instance; only getInstance assigns it, under that method's class-level
     * lock.
     */
    private static Ballista instance;

    /**
     * Private so the only way in is getInstance. The context passed on that first call decides the
     * application context and the queue for the rest of the process.
     */
    private Ballista(@NonNull Context context) {
        mContext = context.getApplicationContext();
        mRequestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Builds a fresh map on each call with a JSON Content-Type and an Authorization bearer header.
     * The token is read from CorePreferences at the moment of the call. Most methods call this
     * while building a request, so the token is captured at build time: a request already queued
     * keeps the token it was built with even if a refresh happens later. If the stored token were
     * null, string concatenation would produce the text "Bearer null".
     */
    private Map<String, String> getDefaultHeaders() {
        Map<String, String> mBaseHeaders = new HashMap<>();
        mBaseHeaders.put("Content-Type", "application/json");
        mBaseHeaders.put("Authorization", "Bearer " + CorePreferences.getBackendAccessToken(mContext));

        return mBaseHeaders;
    }

    /**
     * Like getDefaultHeaders but without Content-Type. The multipart requests and some GETs use
     * it, so no fixed application/json value is added on top of whatever content type those
     * request classes send. The token is read at call time, as in getDefaultHeaders.
     */
    private Map<String, String> getAuthHeader() {
        Map<String, String> mBaseHeaders = new HashMap<>();
        mBaseHeaders.put("Authorization", "Bearer " + CorePreferences.getBackendAccessToken(mContext));
        return mBaseHeaders;
    }

    /**
     * Synchronized on the class, so two threads racing on the first call cannot create two
     * instances or two queues. After the first call the context argument is ignored; any non-null
     * context works.
     */
    public static synchronized Ballista getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new Ballista(context);
        }
        return instance;
    }

    /**
     * Registers a new account with email and password as a multipart request to the normal
     * registration endpoint. No Authorization header is attached, since the user has no token yet.
     * The languages list becomes a JSON array under "language" (singular, unlike the profile
     * edits): ["en","fr"] yields "language":["en","fr"], and an empty list yields an empty array.
     * The result is the token model the server returns; storing it is left to the listener.
     */
    public void registerUser(@NonNull UserType userType, @NonNull String email, @NonNull String password,
                             @NonNull String firstName, @NonNull String lastName, @NonNull String location,
                             @NonNull List<String> languages, @Nullable File userImage,
                             @NonNull final ResponseListener<AccessTokenResponseModel> listener) {
        JsonArray array = new JsonArray();
        for (String language : languages) {
            array.add(new JsonPrimitive(language));
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(KEY_TYPE, userType.toString().toLowerCase(Locale.ENGLISH));
        jsonObject.addProperty(KEY_GRANT_TYPE, VALUE_GRANT_TYPE_PASSWORD);
        jsonObject.addProperty(KEY_EMAIL, email);
        jsonObject.addProperty(KEY_PASSWORD, password);
        jsonObject.addProperty(KEY_FIRST_NAME, firstName);
        jsonObject.addProperty(KEY_LAST_NAME, lastName);
        jsonObject.addProperty(KEY_LOCATION, location);
        jsonObject.add(KEY_LANGUAGE, array);

        // The base URL and entity path are joined by plain concatenation with no separator added,
        // so the two resources must already fit together. The same pattern is used by most methods
        // below.
        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityRegister = mContext.getString(R.string.entity_register_normal);
        String endpoint = baseUrl + entityRegister;

        VolleyMultiPartRequest<AccessTokenResponseModel> request = new VolleyMultiPartRequest<>(mContext, endpoint, AccessTokenResponseModel.class, jsonObject, new Response.Listener<AccessTokenResponseModel>() {
            @Override
            public void onResponse(AccessTokenResponseModel response) {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });
        // The picture is optional. When it is null the request carries only the JSON part;
        // otherwise the file is attached under the part name "file".
        if (userImage != null) {
            request.appendFile("file", userImage);
        }

        // The queue dispatches the request on its own threads. A default Volley queue delivers the
        // listener callbacks on the main thread.
        mRequestQueue.add(request);
    }

    /**
     * Registers through Facebook by sending the user type, grant_type "facebook" and the Facebook
     * access token as a JSON body. It uses the GsonRequest constructor without a method argument,
     * so the HTTP method is whatever GsonRequest picks for that form. No auth header is added and
     * no image can be attached here.
     */
    public void registerUserWithFacebook(@NonNull UserType userType, @NonNull String accessToken,
                                         @NonNull final ResponseListener<AccessTokenResponseModel> listener) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(KEY_TYPE, userType.toString().toLowerCase(Locale.ENGLISH));
        jsonObject.addProperty(KEY_GRANT_TYPE, VALUE_GRANT_TYPE_FACEBOOK);
        jsonObject.addProperty(KEY_ACCESS_TOKEN, accessToken);

        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityRegisterFacebook = mContext.getString(R.string.entity_register_facebook);
        String endpoint = baseUrl + entityRegisterFacebook;

        GsonRequest<AccessTokenResponseModel> request = new GsonRequest<>(mContext, endpoint, AccessTokenResponseModel.class, jsonObject, new Response.Listener<AccessTokenResponseModel>() {
            @Override
            public void onResponse(AccessTokenResponseModel response) {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });
        mRequestQueue.add(request);
    }

    /**
     * Logs in with a Facebook token. It posts to the same entity_login endpoint as loginUser; only
     * grant_type and the credential fields differ, and the response is the same token model.
     */
    public void loginUserWithFacebook(@NonNull String accessToken, @NonNull final ResponseListener<AccessTokenResponseModel> listener) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(KEY_GRANT_TYPE, VALUE_GRANT_TYPE_FACEBOOK);
        jsonObject.addProperty(KEY_ACCESS_TOKEN, accessToken);

        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityLogin = mContext.getString(R.string.entity_login);
        String endpoint = baseUrl + entityLogin;

        GsonRequest<AccessTokenResponseModel> request = new GsonRequest<>(mContext, endpoint, AccessTokenResponseModel.class, jsonObject, new Response.Listener<AccessTokenResponseModel>() {
            @Override
            public void onResponse(AccessTokenResponseModel response) {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });
        mRequestQueue.add(request);
    }

    /**
     * Email and password login, with grant_type "normal", sent as a JSON body with no
     * Authorization header. The listener receives the raw AccessTokenResponseModel, or the Volley
     * error unchanged.
     */
    public void loginUser(@NonNull String email, @NonNull String password, @NonNull final ResponseListener<AccessTokenResponseModel> listener) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(KEY_GRANT_TYPE, VALUE_GRANT_TYPE_NORMAL);
        jsonObject.addProperty(KEY_EMAIL, email);
        jsonObject.addProperty(KEY_PASSWORD, password);

        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityLogin = mContext.getString(R.string.entity_login);
        String endpoint = baseUrl + entityLogin;

        GsonRequest<AccessTokenResponseModel> request = new GsonRequest<>(mContext, endpoint, AccessTokenResponseModel.class, jsonObject, new Response.Listener<AccessTokenResponseModel>() {
            @Override
            public void onResponse(AccessTokenResponseModel response) {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });
        mRequestQueue.add(request);
    }

    /**
     * Exchanges a refresh token for a new access token. Nothing in this class writes to
     * CorePreferences, so the caller has to store the returned token before getDefaultHeaders or
     * getAuthHeader will send it.
     */
    public void requestRefreshToken(@NonNull String refreshToken, @NonNull final ResponseListener<AccessTokenResponseModel> listener) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(KEY_REFRESH_TOKEN, refreshToken);
        jsonObject.addProperty(KEY_GRANT_TYPE, VALUE_GRANT_TYPE_REFRESH_TOKEN);

        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityRefreshToken = mContext.getString(R.string.entity_refresh_token);
        String endpoint = baseUrl + entityRefreshToken;

        GsonRequest<AccessTokenResponseModel> request = new GsonRequest<>(mContext, endpoint, AccessTokenResponseModel.class, jsonObject, new Response.Listener<AccessTokenResponseModel>() {
            @Override
            public void onResponse(AccessTokenResponseModel response) {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });
        mRequestQueue.add(request);
    }

    /**
     * Lets other code enqueue its own Volley requests on the shared queue. No headers are added
     * here, so the request must carry its own authorization if it needs it.
     */
    public void add(Request request) {
        mRequestQueue.add(request);
    }

    /**
     * Looks up nationalities on a separate base URL (nationality_search_url, not the backend). The
     * search term is appended to the URL as given, with no encoding here. The JSON array response
     * is parsed by GsonArrayRequest into a list handed to the ResponseArrayListener. No auth
     * headers are sent.
     */
    public void requestNationalities(@NonNull String searchTerm, @NonNull final ResponseArrayListener<NationalityData> listener) {
        String baseUrl = mContext.getString(R.string.nationality_search_url);
        String endpoint = baseUrl + searchTerm;

        GsonArrayRequest<NationalityData> request = new GsonArrayRequest<>(mContext, endpoint, NationalityData.class, null, new Response.Listener<List<NationalityData>>() {
            @Override
            public void onResponse(List<NationalityData> response) {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });
        mRequestQueue.add(request);
    }


    /**
     * Queries Google place predictions. The URL resource is a format string filled with the search
     * term and the key from the places_api_key resource, in that order. No backend headers are
     * attached, so the user's bearer token is not sent to Google.
     */
    public void requestPlacesFromGoogle(@NonNull String searchTerm, @NonNull final ResponseListener<Predictions> listener) {

        String endpoint = mContext.getString(R.string.google_places_search_url, searchTerm, mContext.getString(R.string.places_api_key));

        GsonRequest<Predictions> request = new GsonRequest<>(mContext, endpoint, Predictions.class, null, new Response.Listener<Predictions>() {
            @Override
            public void onResponse(Predictions response) {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });
        mRequestQueue.add(request);
    }

    /**
     * Queries Google location search through a one-argument format resource filled with the search
     * term. The parsed wrapper is passed through unchanged and no headers are attached.
     */
    public void requestLocationsFromGoogle(@NonNull String searchTerm, @NonNull final ResponseListener<GoogleLocationSearchWrapper> listener) {

        String endpoint = mContext.getString(R.string.google_location_search_url, searchTerm);

        GsonRequest<GoogleLocationSearchWrapper> request = new GsonRequest<>(mContext, endpoint, GoogleLocationSearchWrapper.class, null, new Response.Listener<GoogleLocationSearchWrapper>() {
            @Override
            public void onResponse(GoogleLocationSearchWrapper response) {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });
        mRequestQueue.add(request);
    }

    public void requestEmailTakenCheck(@NonNull String email, @NonNull UserType userType,
                                       @NonNull final ResponseListener<BaseBackendStatusResponse> listener) {
        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityEmailTaken = mContext.getString(R.string.entity_email_taken);
        String endpoint = baseUrl + entityEmailTaken + "email=" + email + "&type=" + userType.toString().toLowerCase(Locale.ENGLISH);
        GsonRequest<BaseBackendStatusResponse> request = new GsonRequest<>(mContext, Request.Method.GET, endpoint, BaseBackendStatusResponse.class, null, new Response.Listener<BaseBackendStatusResponse>() {
            @Override
            public void onResponse(BaseBackendStatusResponse response) {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });
        mRequestQueue.add(request);
    }

    /**
     * Fetches another user's profile with default headers. destination acts only as a flag: any
     * value above zero appends "?include=routes", and zero or a negative value fetches the plain
     * profile. The wrapper is unwrapped, so the listener receives the GuidebaseUser itself. A null
     * response or null data is reported through onError with an empty VolleyError, so onResponse
     * is not given null here.
     */
    public void getUserProfileInfo(@NonNull String userId, final int destination, @NonNull final ResponseListener<GuidebaseUser> listener) {
        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityUserProfile = mContext.getString(R.string.entity_user_profile);
        String endPoint = String.format("%s%s%s", baseUrl, entityUserProfile, userId);
        // For userId "42" and destination 1 the path ends in "42?include=routes"; with destination
        // 0 it ends in "42".
        if (destination > 0) {
            endPoint = endPoint.concat("?include=routes");
        }
        GsonRequest<ProfileInfoResponse> request = new GsonRequest<>(mContext, Request.Method.GET, endPoint, ProfileInfoResponse.class, null, new Response.Listener<ProfileInfoResponse>() {
            @Override
            public void onResponse(ProfileInfoResponse response) {

                if (response != null && response.getData() != null) {
                    listener.onResponse(response.getData());
                } else {
                    listener.onError(new VolleyError());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });

        // Headers are attached before add(), because the queue may start dispatching on another
        // thread as soon as the request is enqueued.
        request.appendHeaders(getDefaultHeaders());
        mRequestQueue.add(request);
    }

    /**
     * Same as getUserProfileInfo with the routes include always on, taking a numeric id. %s
     * renders the long through its plain decimal string, so id 7 gives ".../7?include=routes".
     */
    public void getUserProfileInfoWithRoutes(long userID, @NonNull final ResponseListener<GuidebaseUser> listener) {
        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityUserProfile = mContext.getString(R.string.entity_user_profile);
        String endPoint = String.format("%s%s%s", baseUrl, entityUserProfile, userID).concat("?include=routes");
        GsonRequest<ProfileInfoResponse> request = new GsonRequest<>(mContext, Request.Method.GET, endPoint, ProfileInfoResponse.class, null, new Response.Listener<ProfileInfoResponse>() {
            @Override
            public void onResponse(ProfileInfoResponse response) {

                if (response != null && response.getData() != null) {
                    listener.onResponse(response.getData());
                } else {
                    listener.onError(new VolleyError());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });

        request.appendHeaders(getDefaultHeaders());
        mRequestQueue.add(request);
    }

    /**
     * Loads the reviews written about a user and unwraps them into a List<Review>, with the same
     * null-to-onError rule as the profile calls. %d is formatted with Locale.ENGLISH so the id is
     * written in ASCII digits even on devices whose locale uses another digit set. sendUserReview
     * posts to the same entity_user_reviews resource, but without the id.
     */
    public void getUserReviews(long userId, @NonNull final ResponseListener<List<Review>> listener) {
        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityUserReview = mContext.getString(R.string.entity_user_reviews);
        String endPoint = String.format(Locale.ENGLISH, "%s%s%d", baseUrl, entityUserReview, userId);
        GsonRequest<ReviewsResponse> request = new GsonRequest<>(mContext, Request.Method.GET, endPoint, ReviewsResponse.class, null, new Response.Listener<ReviewsResponse>() {
            @Override
            public void onResponse(ReviewsResponse response) {
                if (response != null && response.getData() != null) {
                    listener.onResponse(response.getData());
                } else {
                    listener.onError(new VolleyError());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });

        request.appendHeaders(getDefaultHeaders());
        mRequestQueue.add(request);
    }

    /**
     * Requests a password recovery mail with an explicit GET. The email is placed into the path
     * unencoded. Default headers, including a bearer token, are attached even though the user may
     * not be logged in at this point.
     */
    public void requestPasswordRecovery(@NonNull String userEmail, @NonNull final ResponseListener<RequestPasswordResponse> listener) {
        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityPasswordRecovery = mContext.getString(R.string.entity_password_recovery);
        String endPoint = String.format("%s%s%s", baseUrl, entityPasswordRecovery, userEmail);
        GsonRequest<RequestPasswordResponse> mRequest = new GsonRequest<>(mContext, Request.Method.GET, endPoint, RequestPasswordResponse.class, null, new Response.Listener<RequestPasswordResponse>() {
            @Override
            public void onResponse(RequestPasswordResponse response) {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });
        mRequest.appendHeaders(getDefaultHeaders());
        mRequestQueue.add(mRequest);
    }

    /**
     * Sends {"facebook": token} as a multipart request to the policy endpoint with the
     * Authorization header, and parses the answer as a token model. requestPasswordChange and
     * setSecuritySettings post to the same entity_policy URL; what changes between them is the
     * body.
     */
    public void requestFacebookLogin(String fbAccessToken, @NonNull final ResponseListener<AccessTokenResponseModel> listener) {
        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String policy = mContext.getString(R.string.entity_policy);
        String endpoint = String.format("%s%s", baseUrl, policy);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("facebook", fbAccessToken);

        VolleyMultiPartRequest<AccessTokenResponseModel> request = new VolleyMultiPartRequest<>(mContext, endpoint, AccessTokenResponseModel.class, jsonObject, new Response.Listener<AccessTokenResponseModel>() {
            @Override
            public void onResponse(AccessTokenResponseModel response) {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });
        request.appendHeaders(getAuthHeader());

        mRequestQueue.add(request);
    }

    /**
     * Sends the new password under the key "normal" to the policy endpoint, multipart with only
     * the Authorization header. The response is parsed as a token model and passed on unchanged.
     */
    public void requestPasswordChange(String password, @NonNull final ResponseListener<AccessTokenResponseModel> listener) {
        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String policy = mContext.getString(R.string.entity_policy);
        String endpoint = String.format("%s%s", baseUrl, policy);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("normal", password);

        VolleyMultiPartRequest<AccessTokenResponseModel> request = new VolleyMultiPartRequest<>(mContext, endpoint, AccessTokenResponseModel.class, jsonObject, new Response.Listener<AccessTokenResponseModel>() {
            @Override
            public void onResponse(AccessTokenResponseModel response) {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });
        request.appendHeaders(getAuthHeader());

        mRequestQueue.add(request);
    }


    /**
     * Fetches the signed-in user's own profile from entity_user_me, using the current token to
     * identify the user. Like the other profile calls, it unwraps getData() and turns a null
     * response or null data into an empty VolleyError.
     */
    public void requestMyProfile(@NonNull final ResponseListener<GuidebaseUser> listener) {
        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityUserMe = mContext.getString(R.string.entity_user_me);
        String endpoint = baseUrl + entityUserMe;
        GsonRequest<ProfileInfoResponse> request = new GsonRequest<>(mContext, endpoint, ProfileInfoResponse.class, null, new Response.Listener<ProfileInfoResponse>() {
            @Override
            public void onResponse(ProfileInfoResponse response) {
                if (response != null && response.getData() != null) {
                    listener.onResponse(response.getData());
                } else {
                    listener.onError(new VolleyError());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });

        request.appendHeaders(getDefaultHeaders());
        mRequestQueue.add(request);
    }


    /**
     * Loads a conversation's message history. The conversation id is substituted into the
     * enitity_chat_history format string, and the wrapper is reduced to its ChatHistory data.
     */
    public void requestConversationHistory(String conversationId, @NonNull final ResponseListener<ChatHistory> listener) {
        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityChatHistory = String.format(mContext.getString(R.string.enitity_chat_history), conversationId);
        String endpoint = baseUrl + entityChatHistory;

        GsonRequest<ConversationHistoryResponse> request = new GsonRequest<>(mContext, endpoint, ConversationHistoryResponse.class, null, new Response.Listener<ConversationHistoryResponse>() {
            @Override
            public void onResponse(ConversationHistoryResponse response) {

                if (response != null && response.getData() != null) {
                    listener.onResponse(response.getData());
                } else {
                    listener.onError(new VolleyError());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The toast is shown before the listener runs, so the user sees the error even if
                // the listener ignores it. The listener still gets the original error object.
                VolleyErrorHelper.handleErrorWithToast(error, mContext);
                listener.onError(error);
            }
        });

        request.appendHeaders(getDefaultHeaders());
        mRequestQueue.add(request);
    }

    /**
     * Loads the user's inbox and splits the conversations into active and inactive lists before
     * handing the wrapper on. Caching is off, so a reopened inbox reflects new messages from the
     * server rather than a cached copy.
     */
    public void requestInbox(final ResponseListener<ConversationWrapper> listener) {
        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityUserChat = mContext.getString(R.string.entity_user_me_chat);
        String endPoint = String.format("%s%s", baseUrl, entityUserChat);

        GsonRequest<ConversationWrapper> request = new GsonRequest<>(mContext, endPoint, ConversationWrapper.class, null, new Response.Listener<ConversationWrapper>() {
            @Override
            public void onResponse(ConversationWrapper response) {
                // A null wrapper becomes an onError with an empty VolleyError; everything else
                // goes through the split below.
                if (response != null) {
                    List<Conversation> mAllConversation = response.getData();

                    List<Conversation> mActiveConversations = new ArrayList<>();
                    List<Conversation> mInactiveConversations = new ArrayList<>();

                    for (Conversation conversation : mAllConversation) {
                        int status = conversation.getStatus();

                        // Four statuses count as inactive: explorer-cancelled, guide-cancelled,
                        // guide-rejected and finished. Any other status value, including one the
                        // app does not know, lands in the active list. For statuses [FINISHED, 3,
                        // GUIDE_REJECT] the inactive list gets the first and third entries and the
                        // active list gets the middle one (if 3 is not one of the four constants).
                        if ((status == MessagingType.EXPLORER_CANCELED) || (status == MessagingType.GUIDE_CANCELED) || (status == MessagingType.GUIDE_REJECT) || (status == MessagingType.FINISHED)) {
                            mInactiveConversations.add(conversation);
                        } else {
                            mActiveConversations.add(conversation);
                        }
                    }

                    // The same wrapper object is changed in place: getData() now returns only
                    // active conversations, and the inactive ones move to a separate field. Code
                    // that reads getData() afterwards no longer sees the full list.
                    response.setData(mActiveConversations);
                    response.setInactiveConversations(mInactiveConversations);
                    listener.onResponse(response);
                } else {
                    listener.onError(new VolleyError());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.handleErrorWithToast(error, mContext);
                listener.onError(error);
            }
        });

        request.appendHeaders(getDefaultHeaders());
        // setShouldCache(false) keeps Volley from storing this response in, or answering it from,
        // its disk cache, so each call goes to the server.
        request.setShouldCache(false);
        mRequestQueue.add(request);
    }

    /**
     * Checks chat state for a trip. The trip id is substituted into the entity_chat_check format
     * string, the ChatCheck is passed through without unwrapping, and caching is off so each check
     * reflects current server state.
     */
    public void requestConversationStatus(String tripId, final ResponseListener<ChatCheck> listener) {
        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityChatCheck = String.format(mContext.getString(R.string.entity_chat_check), tripId);
        String endPoint = String.format("%s%s", baseUrl, entityChatCheck);

        GsonRequest<ChatCheck> request = new GsonRequest<>(mContext, endPoint, ChatCheck.class, null, new Response.Listener<ChatCheck>() {
            @Override
            public void onResponse(ChatCheck response) {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.handleErrorWithToast(error, mContext);
                listener.onError(error);
            }
        });

        request.appendHeaders(getDefaultHeaders());
        request.setShouldCache(false);
        mRequestQueue.add(request);
    }

    /**
     * Fetches offline messages from the fixed entinty_offline_messages path and unwraps them into
     * a ChatHistory, with the same toast-then-forward error handling as the history call.
     */
    public void requestOfflineMessages(String conversationId, @NonNull final ResponseListener<ChatHistory> listener) {
        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityOfflineMessages = mContext.getString(R.string.entinty_offline_messages);
        String endpoint = baseUrl + entityOfflineMessages;

        GsonRequest<ConversationHistoryResponse> request = new GsonRequest<>(mContext, endpoint, ConversationHistoryResponse.class, null, new Response.Listener<ConversationHistoryResponse>() {
            @Override
            public void onResponse(ConversationHistoryResponse response) {

                if (response != null && response.getData() != null) {
                    listener.onResponse(response.getData());
                } else {
                    listener.onError(new VolleyError());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.handleErrorWithToast(error, mContext);
                listener.onError(error);
            }
        });

        request.appendHeaders(getDefaultHeaders());
        mRequestQueue.add(request);
    }

    /**
     * Posts one chat message as {"chat_id", "message"} with default headers and no caching. The
     * server's PostMessageResponse is forwarded as is; on failure a toast is shown before onError.
     */
    public void postConversationMessage(String chatId, String message, final ResponseListener<PostMessageResponse> listener) {
        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityUserChatMessage = mContext.getString(R.string.entity_user_me_chat_message);
        String endPoint = String.format("%s%s", baseUrl, entityUserChatMessage);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("chat_id", chatId);
        jsonObject.addProperty("message", message);

        GsonRequest<PostMessageResponse> request = new GsonRequest<>(mContext, endPoint, PostMessageResponse.class, jsonObject, new Response.Listener<PostMessageResponse>() {
            @Override
            public void onResponse(PostMessageResponse response) {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.handleErrorWithToast(error, mContext);
                listener.onError(error);
            }
        });


        request.appendHeaders(getDefaultHeaders());
        request.setShouldCache(false);
        mRequestQueue.add(request);
    }


    /**
     * Fetches the activity catalogue and unwraps it to a List<SportActivity>. Unlike
     * requestCurrencies, a failure here is forwarded without a toast, so any message to the user
     * is up to the caller.
     */
    public void requestActivities(@NonNull final ResponseListener<List<SportActivity>> listener) {
        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityActivities = mContext.getString(R.string.entity_activities);
        String endpoint = baseUrl + entityActivities;

        GsonRequest<SportActivityWrapper> request = new GsonRequest<>(mContext, endpoint, SportActivityWrapper.class, null, new Response.Listener<SportActivityWrapper>() {
            @Override
            public void onResponse(SportActivityWrapper response) {
                if (response != null && response.getData() != null) {
                    listener.onResponse(response.getData());
                } else {
                    listener.onError(new VolleyError());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });

        request.setShouldCache(false);
        request.appendHeaders(getDefaultHeaders());
        mRequestQueue.add(request);
    }

    /**
     * Fetches the currency list, unwraps it, and shows a toast on network errors before forwarding
     * them. A null wrapper or null data becomes an empty VolleyError without a toast.
     */
    public void requestCurrencies(@NonNull final ResponseListener<List<Currency>> listener) {
        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityCurrencies = mContext.getString(R.string.entity_currencies);
        String endpoint = baseUrl + entityCurrencies;

        GsonRequest<CurrencyWrapper> request = new GsonRequest<>(mContext, endpoint, CurrencyWrapper.class, null, new Response.Listener<CurrencyWrapper>() {
            @Override
            public void onResponse(CurrencyWrapper response) {
                if (response != null && response.getData() != null) {
                    listener.onResponse(response.getData());
                } else {
                    listener.onError(new VolleyError());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.handleErrorWithToast(error, mContext);
                listener.onError(error);
            }
        });

        request.appendHeaders(getDefaultHeaders());
        request.setShouldCache(false);
        mRequestQueue.add(request);
    }


    /**
     * Lists a user's listings. getString substitutes the user id into the entity_user_routes
     * format resource, and the wrapper is unwrapped to List<ListingData>.
     */
    public void requestUserListings(String userId, @NonNull final ResponseListener<List<ListingData>> listener) {
        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityListingData = mContext.getString(R.string.entity_user_routes, userId);
        String endpoint = baseUrl + entityListingData;

        GsonRequest<ListingDataArrayWrapper> request = new GsonRequest<>(mContext, endpoint, ListingDataArrayWrapper.class, null, new Response.Listener<ListingDataArrayWrapper>() {
            @Override
            public void onResponse(ListingDataArrayWrapper response) {
                if (response != null && response.getData() != null) {
                    listener.onResponse(response.getData());
                } else {
                    listener.onError(new VolleyError());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.handleErrorWithToast(error, mContext);
                listener.onError(error);
            }
        });

        request.appendHeaders(getDefaultHeaders());
        request.setShouldCache(false);
        mRequestQueue.add(request);

    }

    /**
     * Loads one listing or trip. The trip flag only picks which format resource receives the id
     * (entity_trip_data when true, entity_listing_data when false); both responses are parsed as
     * ListingDataWrapper and unwrapped to ListingData.
     */
    public void requestListingData(@NonNull String id, boolean trip, @NonNull final ResponseListener<ListingData> listener) {
        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityListingData;

        if (trip) {
            entityListingData = mContext.getString(R.string.entity_trip_data, id);
        } else {
            entityListingData = mContext.getString(R.string.entity_listing_data, id);
        }

        String endpoint = baseUrl + entityListingData;

        GsonRequest<ListingDataWrapper> request = new GsonRequest<>(mContext, endpoint, ListingDataWrapper.class, null, new Response.Listener<ListingDataWrapper>() {
            @Override
            public void onResponse(ListingDataWrapper response) {

                if (response != null && response.getData() != null) {
                    listener.onResponse(response.getData());
                } else {
                    listener.onError(new VolleyError());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.handleErrorWithToast(error, mContext);
                listener.onError(error);
            }
        });

        request.appendHeaders(getDefaultHeaders());
        request.setShouldCache(false);
        mRequestQueue.add(request);

    }


    /**
     * Searches guide availability. location and radius are mandatory and go into the format
     * resource; each optional filter is appended as "&name=value" only when TextUtils.isEmpty is
     * false, which treats null and "" the same. With date_from "A", date_to empty, activities
     * "1,2" and the flag set, the suffix is "&date_from=A&activities=1,2&valid=1". Values are
     * appended verbatim.
     */
    public void searchGuideAvailability(String location, String radius, String date_from, String date_to, String activities, boolean showVerifiedGuides,
                                        @NonNull final ResponseListener<List<GuideAvailability>> listener) {
        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entitySearchAvailability = mContext.getString(R.string.entity_search_availability, location, radius);
        String endpoint = baseUrl + entitySearchAvailability;

        if (!TextUtils.isEmpty(date_from)) {
            endpoint = endpoint.concat(String.format("&date_from=%s", date_from));
        }
        if (!TextUtils.isEmpty(date_to)) {
            endpoint = endpoint.concat(String.format("&date_to=%s", date_to));
        }
        if (!TextUtils.isEmpty(activities)) {
            endpoint = endpoint.concat(String.format("&activities=%s", activities));
        }
        // The verified filter is one-sided: true adds valid=1, and false adds nothing at all
        // rather than valid=0.
        if (showVerifiedGuides) {
            endpoint = endpoint.concat(String.format("&valid=%s", "1"));
        }

        Log.e("endpoint list", endpoint);

        GsonRequest<GuideAvailabilityWrapper> request = new GsonRequest<>(mContext, endpoint, GuideAvailabilityWrapper.class, null, new Response.Listener<GuideAvailabilityWrapper>() {
            @Override
            public void onResponse(GuideAvailabilityWrapper response) {
                if (response != null && response.getData() != null) {
                    listener.onResponse(response.getData());
                } else {
                    listener.onError(new VolleyError());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.handleErrorWithToast(error, mContext);
                listener.onError(error);
            }
        });

        request.appendHeaders(getDefaultHeaders());
        request.setShouldCache(false);
        mRequestQueue.add(request);

    }

    /**
     * The unfiltered form of the availability search. It uses entity_search_availability_base with
     * no location, radius or filters and returns the same unwrapped List<GuideAvailability>.
     */
    public void getPopularListings(@NonNull final ResponseListener<List<GuideAvailability>> listener) {
        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entitySearchAvailability = mContext.getString(R.string.entity_search_availability_base);
        String endpoint = baseUrl + entitySearchAvailability;

        GsonRequest<GuideAvailabilityWrapper> request = new GsonRequest<>(mContext, endpoint, GuideAvailabilityWrapper.class, null, new Response.Listener<GuideAvailabilityWrapper>() {
            @Override
            public void onResponse(GuideAvailabilityWrapper response) {
                if (response != null && response.getData() != null) {
                    listener.onResponse(response.getData());
                } else {
                    listener.onError(new VolleyError());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.handleErrorWithToast(error, mContext);
                listener.onError(error);
            }
        });

        request.appendHeaders(getDefaultHeaders());
        request.setShouldCache(false);
        mRequestQueue.add(request);

    }

    /**
     * Fetches popular trips from their own resource path; parsing, unwrapping and toast handling
     * match getPopularListings.
     */
    public void getPopularTrips(@NonNull final ResponseListener<List<GuideAvailability>> listener) {
        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityPopularTrips = mContext.getString(R.string.entity_popular_trips);
        String endpoint = baseUrl + entityPopularTrips;

        GsonRequest<GuideAvailabilityWrapper> request = new GsonRequest<>(mContext, endpoint, GuideAvailabilityWrapper.class, null, new Response.Listener<GuideAvailabilityWrapper>() {
            @Override
            public void onResponse(GuideAvailabilityWrapper response) {
                if (response != null && response.getData() != null) {
                    listener.onResponse(response.getData());
                } else {
                    listener.onError(new VolleyError());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.handleErrorWithToast(error, mContext);
                listener.onError(error);
            }
        });

        request.appendHeaders(getDefaultHeaders());
        request.setShouldCache(false);
        mRequestQueue.add(request);

    }


    /**
     * Trip search with the same mandatory location/radius and optional date and activity filters
     * as searchGuideAvailability, but through entity_search_trips and with no verified-guide
     * filter.
     */
    public void searchGuideTrips(String location, String radius, String date_from, String date_to, String activities,
                                 @NonNull final ResponseListener<List<GuideAvailability>> listener) {
        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entitySearchTrips = mContext.getString(R.string.entity_search_trips, location, radius);
        String endpoint = baseUrl + entitySearchTrips;

        if (!TextUtils.isEmpty(date_from)) {
            endpoint = endpoint.concat(String.format("&date_from=%s", date_from));
        }
        if (!TextUtils.isEmpty(date_to)) {
            endpoint = endpoint.concat(String.format("&date_to=%s", date_to));
        }
        if (!TextUtils.isEmpty(activities)) {
            endpoint = endpoint.concat(String.format("&activities=%s", activities));
        }

        GsonRequest<GuideAvailabilityWrapper> request = new GsonRequest<>(mContext, endpoint, GuideAvailabilityWrapper.class, null, new Response.Listener<GuideAvailabilityWrapper>() {
            @Override
            public void onResponse(GuideAvailabilityWrapper response) {
                if (response != null && response.getData() != null) {
                    listener.onResponse(response.getData());
                } else {
                    listener.onError(new VolleyError());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.handleErrorWithToast(error, mContext);
                listener.onError(error);
            }
        });

        request.appendHeaders(getDefaultHeaders());
        request.setShouldCache(false);
        mRequestQueue.add(request);

    }


    /**
     * Blocking map search that returns the pins directly. It waits up to 10 seconds on a
     * RequestFuture. A default Volley queue delivers results on the main thread, so calling this
     * from the main thread would stall until the timeout; it belongs on a background thread.
     * Interruption, a failed request or a timeout all yield an empty list; a null wrapper also
     * yields an empty list, and otherwise the caller gets whatever getData() holds.
     */
    public ArrayList<MapsData> searchMapSync(String location, String radius, String point1, String point2, String zoom
            , String date_from, String date_to, String activities, String type, boolean showVerifiedGuides) {
        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entitySearchMap = mContext.getString(R.string.entity_search_map, location, radius, point1, point2, zoom);
        String endpoint = baseUrl + entitySearchMap;

        if (!TextUtils.isEmpty(date_from)) {
            endpoint = endpoint.concat(String.format("&date_from=%s", date_from));
        }
        if (!TextUtils.isEmpty(date_to)) {
            endpoint = endpoint.concat(String.format("&date_to=%s", date_to));
        }
        if (!TextUtils.isEmpty(activities)) {
            endpoint = endpoint.concat(String.format("&activities=%s", activities));
        }
        // The type filter is added only for numeric values above 1: "2" adds "&type=2", while "1"
        // or "0" add nothing. The empty check runs first and short-circuits, so null or "" never
        // reach Integer.valueOf. A non-numeric value such as "x" throws NumberFormatException out
        // of the method before any request is queued.
        if (!TextUtils.isEmpty(type) && Integer.valueOf(type) > 1) {
            endpoint = endpoint.concat(String.format("&type=%s", type));
        }
        if (showVerifiedGuides) {
            endpoint = endpoint.concat(String.format("&valid=%s", "1"));
        }

        Log.e("end point map", endpoint);

        // The same future is passed as both the success and the error listener, so future.get
        // either returns the parsed wrapper or throws an ExecutionException wrapping the Volley
        // error.
        RequestFuture<MapsDataWrapper> future = RequestFuture.newFuture();

        GsonRequest<MapsDataWrapper> request = new GsonRequest<>(mContext, endpoint, MapsDataWrapper.class, null, future, future);
        request.setShouldCache(false);
        request.appendHeaders(getDefaultHeaders());
        mRequestQueue.add(request);


        ArrayList<MapsData> list;
        try {
            // A thrown exception, a timeout, or a null wrapper all end in an empty list, so
            // callers cannot tell a failed search from one that found nothing.
            MapsDataWrapper mData = future.get(10, TimeUnit.SECONDS);
            if (mData != null) {
                list = mData.getData();
            } else {
                list = new ArrayList<>();
            }
        } catch (InterruptedException e) {
            list = new ArrayList<>();
        } catch (ExecutionException e) {
            list = new ArrayList<>();
        } catch (TimeoutException e) {
            list = new ArrayList<>();
        }

        return list;

    }

    /**
     * Asynchronous counterpart of searchMapSync, with the same URL, date, activity and type rules
     * but no verified-guide filter. A non-null wrapper's data is forwarded without a null check on
     * the data itself. On failure a toast is shown from the original error, but the listener
     * receives a new empty VolleyError, so status codes are not visible to it.
     */
    public void searchMapAsync(String location, String radius, String point1, String point2, String zoom
            , String date_from, String date_to, String activities, String type, @NonNull final ResponseListener<List<MapsData>> listener) {
        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entitySearchMap = mContext.getString(R.string.entity_search_map, location, radius, point1, point2, zoom);
        String endpoint = baseUrl + entitySearchMap;

        if (!TextUtils.isEmpty(date_from)) {
            endpoint = endpoint.concat(String.format("&date_from=%s", date_from));
        }
        if (!TextUtils.isEmpty(date_to)) {
            endpoint = endpoint.concat(String.format("&date_to=%s", date_to));
        }
        if (!TextUtils.isEmpty(activities)) {
            endpoint = endpoint.concat(String.format("&activities=%s", activities));
        }
        if (!TextUtils.isEmpty(type) && Integer.valueOf(type) > 1) {
            endpoint = endpoint.concat(String.format("&type=%s", type));
        }

        GsonRequest<MapsDataWrapper> request = new GsonRequest<>(mContext, endpoint, MapsDataWrapper.class, null, new Response.Listener<MapsDataWrapper>() {
            @Override
            public void onResponse(MapsDataWrapper response) {
                if (response != null) {
                    listener.onResponse(response.getData());
                } else {
                    listener.onError(new VolleyError());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.handleErrorWithToast(error, mContext);
                listener.onError(new VolleyError());
            }
        });
        request.setShouldCache(false);
        request.appendHeaders(getDefaultHeaders());

        mRequestQueue.add(request);

    }

    /**
     * Loads the entries behind one map cluster. The cluster id is the sixth argument of the
     * entity_search_cluster format, after location, radius, the two points and the zoom. The
     * optional filters and the type > 1 rule match the map searches, and errors reach the listener
     * as a new empty VolleyError after the toast.
     */
    public void searchClusterData(String location, String radius, String point1, String point2, String zoom
            , String cluster, String date_from, String date_to, String activities, String type,
                                  @NonNull final ResponseListener<List<GuideAvailability>> listener) {
        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entitySearchCluster = mContext.getString(R.string.entity_search_cluster, location, radius, point1, point2, zoom, cluster);
        String endpoint = baseUrl + entitySearchCluster;

        if (!TextUtils.isEmpty(date_from)) {
            endpoint = endpoint.concat(String.format("&date_from=%s", date_from));
        }
        if (!TextUtils.isEmpty(date_to)) {
            endpoint = endpoint.concat(String.format("&date_to=%s", date_to));
        }
        if (!TextUtils.isEmpty(activities)) {
            endpoint = endpoint.concat(String.format("&activities=%s", activities));
        }
        if (!TextUtils.isEmpty(type) && Integer.valueOf(type) > 1) {
            endpoint = endpoint.concat(String.format("&type=%s", type));
        }

        Log.e("tag", endpoint);
        GsonRequest<GuideAvailabilityWrapper> request = new GsonRequest<>(mContext, endpoint, GuideAvailabilityWrapper.class, null, new Response.Listener<GuideAvailabilityWrapper>() {
            @Override
            public void onResponse(GuideAvailabilityWrapper response) {
                if (response != null) {
                    listener.onResponse(response.getData());
                } else {
                    listener.onError(new VolleyError());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.handleErrorWithToast(error, mContext);
                listener.onError(new VolleyError());
            }
        });
        request.setShouldCache(false);
        request.appendHeaders(getDefaultHeaders());
        mRequestQueue.add(request);

    }

    /**
     * Creates a listing as a multipart request: a JSON part built from the BookableEvent plus,
     * optionally, the first image. Activities become an array of their ids. Errors are turned into
     * a display string by VolleyErrorHelper.getMessage, and the listener gets that string instead
     * of the VolleyError.
     */
    public void addListing(BookableEvent listing, final ResponseListener<ListingDataResponse> listener) {
        JsonArray array = new JsonArray();
        for (SportActivity activity : listing.getActivities()) {
            array.add(new JsonPrimitive(activity.getId()));
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("name", listing.getTitle());
        jsonObject.addProperty("date_from", listing.getStartDate());
        jsonObject.addProperty("date_to", listing.getEndDate());
        jsonObject.addProperty("location", listing.getLocation());
        jsonObject.addProperty("radius", (int) listing.getRadius());
        // The daily rate is sent in hundredths and truncated by the int cast: 12.5 becomes 1250,
        // and 19.999 becomes 1999 because 1999.9 is cut, not rounded. The radius is likewise
        // truncated, so 2.7 becomes 2.
        jsonObject.addProperty("daily_rate", (int) (listing.getDailyRate() * 100));
        jsonObject.addProperty("description", listing.getDescription());
        // The currency comes in as a string and is sent as an integer. A non-numeric value makes
        // Integer.parseInt throw here, before the request is built or queued.
        jsonObject.addProperty("currency", Integer.parseInt(listing.getCurrency()));
        jsonObject.add("activities", array);

        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityListing = mContext.getString(R.string.entity_add_listing);
        String endpoint = baseUrl + entityListing;

        VolleyMultiPartRequest<ListingDataResponse> request = new VolleyMultiPartRequest<>(mContext, endpoint, ListingDataResponse.class, jsonObject, new Response.Listener<ListingDataResponse>() {
            @Override
            public void onResponse(ListingDataResponse response) {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.handleErrorWithToast(error, mContext);
                String errorMessage = VolleyErrorHelper.getMessage(error, mContext);
                listener.onError(errorMessage);
            }
        });
        // Only the first image is uploaded, under the part "file". The File is built from that
        // entry's getName(), so the name must be a usable path.
        if (listing.getImagesFilePaths() != null && !listing.getImagesFilePaths().isEmpty()) {
            File image = new File(listing.getImagesFilePaths().get(0).getName());
            request.appendFile("file", image);
        }

        // A hand-built header map instead of getAuthHeader: besides Authorization it sets
        // Content-Disposition naming the part "data". The token is read at this point, when the
        // request is built.
        Map<String, String> mBaseHeaders = new HashMap<>();
        mBaseHeaders.put("Content-Disposition", "form-data; name=\"data\"");
        mBaseHeaders.put("Authorization", "Bearer " + CorePreferences.getBackendAccessToken(mContext));

        request.appendHeaders(mBaseHeaders);

        mRequestQueue.add(request);
    }


    /**
     * Sends a guide's offer inside a chat. offerType 2 sends a short body (chat_id,
     * number_of_people, price) to send_offer_trip. Any other value sends the full body, adding
     * dates, location, currency and activity ids, to send_offer_listing. Errors reach the listener
     * unchanged and without a toast.
     */
    public void guideMakeOfferToExplorer(int offerType, GuideOfferToExplorer offerToExplorer, final ResponseListener<BookingDetailsSummaryResponse> listener) {

        JsonObject jsonObject = new JsonObject();

        if (offerType == 2) {
            jsonObject.addProperty("chat_id", offerToExplorer.getChat_id());
            jsonObject.addProperty("number_of_people", offerToExplorer.getNumber_of_people());
            jsonObject.addProperty("price", offerToExplorer.getPrice());
        } else {
            JsonArray array = new JsonArray();
            for (SportActivity activity : offerToExplorer.getActivities()) {
                array.add(new JsonPrimitive(activity.getId()));
            }
            jsonObject.addProperty("chat_id", offerToExplorer.getChat_id());
            jsonObject.addProperty("date_from", offerToExplorer.getDate_from());
            jsonObject.addProperty("date_to", offerToExplorer.getDate_to());
            jsonObject.addProperty("location", offerToExplorer.getLocation());
            jsonObject.addProperty("number_of_people", offerToExplorer.getNumber_of_people());
            jsonObject.addProperty("price", offerToExplorer.getPrice());
            jsonObject.addProperty("currency", offerToExplorer.getCurrency());
            jsonObject.add("activities", array);

        }


        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityListing;

        // This second offerType check has to agree with the one that built the body; changing only
        // one of them would send a trip-shaped body to the listing endpoint or the reverse.
        if (offerType == 2) {
            entityListing = mContext.getString(R.string.send_offer_trip);
        } else {
            entityListing = mContext.getString(R.string.send_offer_listing);
        }

        String endpoint = baseUrl + entityListing;

        GsonRequest<BookingDetailsSummaryResponse> request = new GsonRequest<>(mContext, endpoint, BookingDetailsSummaryResponse.class, jsonObject,
                new Response.Listener<BookingDetailsSummaryResponse>() {
                    @Override
                    public void onResponse(BookingDetailsSummaryResponse response) {
                        listener.onResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });

        request.setShouldCache(false);
        request.appendHeaders(getDefaultHeaders());

        mRequestQueue.add(request);


    }


    /**
     * The explorer requests a trip with route_id, number_of_people and a message, as a JSON body
     * with default headers and no caching. On failure a toast is shown and the listener gets
     * VolleyErrorHelper's message string.
     */
    public void createTripOffer(TripOffer mTripOffer, final ResponseListener<BookingDetailsSummaryResponse> listener) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("route_id", mTripOffer.getRoute_id());
        jsonObject.addProperty("number_of_people", mTripOffer.getNumber_of_people());
        jsonObject.addProperty("message", mTripOffer.getMessage());

        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityTripOffer = mContext.getString(R.string.create_trip_offer);
        String endpoint = baseUrl + entityTripOffer;

        GsonRequest<BookingDetailsSummaryResponse> request = new GsonRequest<>(mContext, endpoint, BookingDetailsSummaryResponse.class, jsonObject,
                new Response.Listener<BookingDetailsSummaryResponse>() {
                    @Override
                    public void onResponse(BookingDetailsSummaryResponse response) {
                        listener.onResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.handleErrorWithToast(error, mContext);
                String errorMessage = VolleyErrorHelper.getMessage(error, mContext);
                listener.onError(errorMessage);
            }
        });

        request.setShouldCache(false);
        request.appendHeaders(getDefaultHeaders());

        mRequestQueue.add(request);


    }

    /**
     * The explorer requests a listing. Unlike a trip request it carries its own date range,
     * location and activity ids next to route_id, party size and message. Error handling matches
     * createTripOffer.
     */
    public void createListingOffer(ListingOffer mListingOffer, final ResponseListener<BookingDetailsSummaryResponse> listener) {

        JsonArray array = new JsonArray();
        for (SportActivity activity : mListingOffer.getActivities()) {
            array.add(new JsonPrimitive(activity.getId()));
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("route_id", mListingOffer.getRoute_id());
        jsonObject.addProperty("date_from", mListingOffer.getDate_from());
        jsonObject.addProperty("date_to", mListingOffer.getDate_to());
        jsonObject.addProperty("location", mListingOffer.getLocation());
        jsonObject.addProperty("number_of_people", mListingOffer.getNumber_of_people());
        jsonObject.addProperty("message", mListingOffer.getMessage());
        jsonObject.add("activities", array);

        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityListingOffer = mContext.getString(R.string.create_listing_offer);
        String endpoint = baseUrl + entityListingOffer;

        GsonRequest<BookingDetailsSummaryResponse> request = new GsonRequest<>(mContext, endpoint, BookingDetailsSummaryResponse.class, jsonObject,
                new Response.Listener<BookingDetailsSummaryResponse>() {
                    @Override
                    public void onResponse(BookingDetailsSummaryResponse response) {
                        listener.onResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.handleErrorWithToast(error, mContext);
                String errorMessage = VolleyErrorHelper.getMessage(error, mContext);
                listener.onError(errorMessage);
            }
        });

        request.setShouldCache(false);
        request.appendHeaders(getDefaultHeaders());

        mRequestQueue.add(request);


    }

    /**
     * Updates an existing listing with exactly the body addListing builds, including the
     * hundredths daily rate and truncated radius. The listing id is formatted into
     * entity_edit_listing with Locale.ENGLISH so number formatting does not depend on the device
     * locale. As in addListing, only the first image is sent.
     */
    public void editListing(int listingId, BookableEvent listing, final ResponseListener<ListingDataResponse> listener) {
        JsonArray array = new JsonArray();
        for (SportActivity activity : listing.getActivities()) {
            array.add(new JsonPrimitive(activity.getId()));
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("name", listing.getTitle());
        jsonObject.addProperty("date_from", listing.getStartDate());
        jsonObject.addProperty("date_to", listing.getEndDate());
        jsonObject.addProperty("location", listing.getLocation());
        jsonObject.addProperty("radius", (int) listing.getRadius());
        jsonObject.addProperty("daily_rate", (int) (listing.getDailyRate() * 100));
        jsonObject.addProperty("description", listing.getDescription());
        jsonObject.addProperty("currency", Integer.parseInt(listing.getCurrency()));
        jsonObject.add("activities", array);

        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityListing = String.format(Locale.ENGLISH, mContext.getString(R.string.entity_edit_listing), listingId);
        String endpoint = baseUrl + entityListing;

        VolleyMultiPartRequest<ListingDataResponse> request = new VolleyMultiPartRequest<>(mContext, endpoint, ListingDataResponse.class, jsonObject, new Response.Listener<ListingDataResponse>() {
            @Override
            public void onResponse(ListingDataResponse response) {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.handleErrorWithToast(error, mContext);
                String errorMessage = VolleyErrorHelper.getMessage(error, mContext);
                listener.onError(errorMessage);
            }
        });

        List<ImageData> images = listing.getImagesFilePaths();
        if (images != null && !images.isEmpty()) {
            File image = new File(listing.getImagesFilePaths().get(0).getName());
            request.appendFile("file", image);
        }

        Map<String, String> mBaseHeaders = new HashMap<>();
        mBaseHeaders.put("Content-Disposition", "form-data; name=\"data\"");
        mBaseHeaders.put("Authorization", "Bearer " + CorePreferences.getBackendAccessToken(mContext));
        request.appendHeaders(mBaseHeaders);

        mRequestQueue.add(request);

    }

    /**
     * Updates a trip. Compared with a listing, it sends package_price in hundredths (49.99 becomes
     * 4999 after truncation), places parsed from a string, taken fixed at 0 and package_list fixed
     * to the one-element array ["item1"]. Non-numeric places or currency strings throw
     * NumberFormatException before the request is queued. The JSON body is written to the error
     * log before sending.
     */
    public void editTrip(int tripId, BookableEvent listing, final ResponseListener<ListingDataResponse> listener) {
        JsonArray array = new JsonArray();
        for (SportActivity activity : listing.getActivities()) {
            array.add(new JsonPrimitive(activity.getId()));
        }

        JsonArray mPackageListArray = new JsonArray();
        mPackageListArray.add(new JsonPrimitive("item1"));

        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("name", listing.getTitle());
        jsonObject.addProperty("date_from", listing.getStartDate());
        jsonObject.addProperty("date_to", listing.getEndDate());
        jsonObject.addProperty("location", listing.getLocation());
        jsonObject.addProperty("package_price", (int) (listing.getTripPrice() * 100));
        jsonObject.addProperty("description", listing.getDescription());
        jsonObject.addProperty("taken", 0);
        jsonObject.addProperty("places", Integer.parseInt(listing.getPlaces()));
        jsonObject.addProperty("currency", Integer.parseInt(listing.getCurrency()));
        jsonObject.add("activities", array);
        jsonObject.add("package_list", mPackageListArray);

        Log.e("tag", jsonObject.toString());
        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityTrip = String.format(Locale.ENGLISH, mContext.getString(R.string.entity_edit_trip), tripId);
        String endpoint = baseUrl + entityTrip;

        VolleyMultiPartRequest<ListingDataResponse> request = new VolleyMultiPartRequest<>(mContext, endpoint, ListingDataResponse.class, jsonObject, new Response.Listener<ListingDataResponse>() {
            @Override
            public void onResponse(ListingDataResponse response) {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.handleErrorWithToast(error, mContext);
                String errorMessage = VolleyErrorHelper.getMessage(error, mContext);
                listener.onError(errorMessage);
            }
        });

        List<ImageData> images = listing.getImagesFilePaths();
        if (images != null && !images.isEmpty()) {
            File image = new File(listing.getImagesFilePaths().get(0).getName());
            request.appendFile("file", image);
        }

        Map<String, String> mBaseHeaders = new HashMap<>();
        mBaseHeaders.put("Content-Disposition", "form-data; name=\"data\"");
        mBaseHeaders.put("Authorization", "Bearer " + CorePreferences.getBackendAccessToken(mContext));
        request.appendHeaders(mBaseHeaders);

        mRequestQueue.add(request);

    }

    /**
     * Uploads one image for a trip by posting an empty JSON object plus the file under "file" to
     * the same entity_edit_trip URL that editTrip uses. Only the Authorization header is attached,
     * and errors reach the listener unchanged.
     */
    public void uploadTripImage(long tripId, File image, final ResponseListener<BaseBackendStatusResponse> listener) {
        JsonObject jsonObject = new JsonObject();

        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityTrip = String.format(Locale.ENGLISH, mContext.getString(R.string.entity_edit_trip), tripId);
        String endpoint = baseUrl + entityTrip;

        VolleyMultiPartRequest<BaseBackendStatusResponse> request = new VolleyMultiPartRequest<>(mContext, endpoint, BaseBackendStatusResponse.class, jsonObject, new Response.Listener<BaseBackendStatusResponse>() {
            @Override
            public void onResponse(BaseBackendStatusResponse response) {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });

        request.appendHeaders(getAuthHeader());
        request.appendFile("file", image);

        mRequestQueue.add(request);

    }


    /**
     * Creates a trip with the same body layout as editTrip (hundredths price, taken 0, fixed
     * package_list) but posts it to entity_add_trip and sends no log line. Only the first image
     * path is uploaded.
     */
    public void addTrip(BookableEvent listing, final ResponseListener<ListingDataResponse> listener) {
        JsonArray array = new JsonArray();
        for (SportActivity activity : listing.getActivities()) {
            array.add(new JsonPrimitive(activity.getId()));
        }

        JsonArray mPackageListArray = new JsonArray();
        mPackageListArray.add(new JsonPrimitive("item1"));

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("name", listing.getTitle());
        jsonObject.addProperty("date_from", listing.getStartDate());
        jsonObject.addProperty("date_to", listing.getEndDate());
        jsonObject.addProperty("location", listing.getLocation());
        jsonObject.addProperty("package_price", (int) (listing.getTripPrice() * 100));
        jsonObject.addProperty("description", listing.getDescription());
        jsonObject.addProperty("taken", 0);
        jsonObject.addProperty("places", Integer.parseInt(listing.getPlaces()));
        jsonObject.addProperty("currency", Integer.parseInt(listing.getCurrency()));
        jsonObject.add("activities", array);
        jsonObject.add("package_list", mPackageListArray);


        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityTrip = mContext.getString(R.string.entity_add_trip);
        String endpoint = baseUrl + entityTrip;

        VolleyMultiPartRequest<ListingDataResponse> request = new VolleyMultiPartRequest<>(mContext, endpoint, ListingDataResponse.class, jsonObject, new Response.Listener<ListingDataResponse>() {
            @Override
            public void onResponse(ListingDataResponse response) {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.handleErrorWithToast(error, mContext);
                String errorMessage = VolleyErrorHelper.getMessage(error, mContext);
                listener.onError(errorMessage);
            }
        });

        if (listing.getImagesFilePaths() != null && !listing.getImagesFilePaths().isEmpty()) {
            File image = new File(listing.getImagesFilePaths().get(0).getName());
            request.appendFile("file", image);
        }

        Map<String, String> mBaseHeaders = new HashMap<>();
        mBaseHeaders.put("Content-Disposition", "form-data; name=\"data\"");
        mBaseHeaders.put("Authorization", "Bearer " + CorePreferences.getBackendAccessToken(mContext));
        request.appendHeaders(mBaseHeaders);

        mRequestQueue.add(request);

    }


    /**
     * Updates the signed-in user's profile in one multipart request. The native language is
     * appended after the other languages, so it appears both in "data" and as "default": languages
     * [de, fr] with native "en" give {"data":["de","fr","en"],"default":"en"}. Because the native
     * entry is always appended, the size check on that array always passes. about and activities
     * are left out when empty, while names and location are sent as given.
     */
    public void editUserProfile(@Nullable String userImage, String firstName, String lastName, String about, List<SportActivity> activities,
                                String nativeLanguage, List<UserLanguage> languages, String location, final ResponseListener<JSONObject> listener) {
        JsonArray languagesArray = new JsonArray();

        for (UserLanguage language : languages) {
            languagesArray.add(new JsonPrimitive(language.getShortName()));
        }

        languagesArray.add(new JsonPrimitive(nativeLanguage));

        JsonArray activitiesArray = new JsonArray();
        for (SportActivity activity : activities) {
            activitiesArray.add(new JsonPrimitive(activity.getId()));
        }

        JsonObject languagesObject = new JsonObject();
        if (languagesArray.size() > 0) {
            languagesObject.add(KEY_DATA, languagesArray);
        }
        languagesObject.addProperty(KEY_DEFAULT, nativeLanguage);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(KEY_FIRST_NAME, firstName);
        jsonObject.addProperty(KEY_LAST_NAME, lastName);
        jsonObject.addProperty(KEY_LOCATION, location);
        jsonObject.add(KEY_LANGUAGES, languagesObject);
        if (!TextUtils.isEmpty(about)) {
            jsonObject.addProperty(KEY_ABOUT, about);
        }
        if (activitiesArray.size() > 0) {
            jsonObject.add(KEY_ACTIVITIES, activitiesArray);
        }


        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityUserMe = mContext.getString(R.string.entity_user_me);
        String endpoint = baseUrl + entityUserMe;

        VolleyMultiPartRequest<JSONObject> request = new VolleyMultiPartRequest<>(mContext, endpoint, JSONObject.class, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });
        // The image argument is a file path; null means no picture part. An empty string is not
        // filtered here and would become a File with an empty path.
        if (userImage != null) {
            request.appendFile("file", new File(userImage));
        }

        request.appendHeaders(getAuthHeader());
        mRequestQueue.add(request);
    }


    /**
     * Partial profile update where every field is optional. The languages object is sent when
     * either language argument is non-null. "default" is set only from nativeLanguage, which is
     * also placed first in "data": native "en" and [de] give {"default":"en","data":["en","de"]}.
     * A non-null but empty languages list with a null native language sends an empty languages
     * object {}. Activities, location, about and certification are omitted when null or empty.
     */
    public void editFullProfile(@Nullable String userImage, String certificate, String about, List<SportActivity> activities,
                                UserLanguage nativeLanguage, List<UserLanguage> languages, String location, final ResponseListener<JSONObject> listener) {
        JsonObject jsonObject = new JsonObject();
        JsonObject languagesObject = new JsonObject();
        JsonArray otherLanguagesArray = new JsonArray();

        if (nativeLanguage != null) {
            languagesObject.addProperty(KEY_DEFAULT, nativeLanguage.getShortName());
            otherLanguagesArray.add(new JsonPrimitive(nativeLanguage.getShortName()));
        }
        if (languages != null) {
            for (UserLanguage language : languages) {
                otherLanguagesArray.add(new JsonPrimitive(language.getShortName()));
            }
        }

        if (otherLanguagesArray.size() > 0) {
            languagesObject.add(KEY_DATA, otherLanguagesArray);
        }

        if (languages != null || nativeLanguage != null) {
            jsonObject.add(KEY_LANGUAGES, languagesObject);
        }

        if (activities != null) {
            JsonArray activitiesArray = new JsonArray();
            for (SportActivity activity : activities) {
                activitiesArray.add(new JsonPrimitive(activity.getId()));
            }
            if (activitiesArray.size() > 0) {
                jsonObject.add(KEY_ACTIVITIES, activitiesArray);
            }
        }

        if (!TextUtils.isEmpty(location)) {
            jsonObject.addProperty(KEY_LOCATION, location);
        }
        if (!TextUtils.isEmpty(about)) {
            jsonObject.addProperty(KEY_ABOUT, about);
        }

        if (!TextUtils.isEmpty(certificate)) {
            jsonObject.addProperty("certification", certificate);
        }

        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityUserMe = mContext.getString(R.string.entity_user_me);
        String endpoint = baseUrl + entityUserMe;

        VolleyMultiPartRequest<JSONObject> request = new VolleyMultiPartRequest<>(mContext, endpoint, JSONObject.class, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });
        if (userImage != null) {
            request.appendFile("file", new File(userImage));
        }

        request.appendHeaders(getAuthHeader());
        mRequestQueue.add(request);
    }

    /**
     * Deletes a trip with a plain StringRequest using DELETE. Headers come from the getHeaders
     * override below, which Volley calls when it sends the request, so the token is read at send
     * time rather than at build time as with appendHeaders. The raw response text is forwarded;
     * errors become a toast plus a message string.
     */
    public void deleteTrip(int tripId, final ResponseListener<String> listener) {
        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityTrip = String.format(Locale.ENGLISH, mContext.getString(R.string.entity_edit_trip), tripId);
        String endpoint = baseUrl + entityTrip;

        StringRequest mRequest = new StringRequest(Request.Method.DELETE, endpoint, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.handleErrorWithToast(error, mContext);
                String errorMessage = VolleyErrorHelper.getMessage(error, mContext);
                listener.onError(errorMessage);
            }
        }) {
            // Copies the default headers into a new map on each call, so the JSON Content-Type and
            // bearer token go with the DELETE.
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.putAll(getDefaultHeaders());
                return params;
            }
        };

        mRequest.setShouldCache(false);
        mRequestQueue.add(mRequest);

    }

    /**
     * Listing counterpart of deleteTrip. The id is formatted into entity_edit_listing, the same
     * resource editListing posts to, and the request is sent as DELETE with send-time headers.
     */
    public void deleteListing(int listingId, final ResponseListener<String> listener) {
        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityListing = String.format(Locale.ENGLISH, mContext.getString(R.string.entity_edit_listing), listingId);
        String endpoint = baseUrl + entityListing;

        StringRequest mRequest = new StringRequest(Request.Method.DELETE, endpoint, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.handleErrorWithToast(error, mContext);
                String errorMessage = VolleyErrorHelper.getMessage(error, mContext);
                listener.onError(errorMessage);
            }
        }) {
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.putAll(getDefaultHeaders());
                return params;
            }
        };

        mRequest.setShouldCache(false);
        mRequestQueue.add(mRequest);
    }

    /**
     * Removes one image from a listing by its image id, not the listing id, through the
     * entity_delete_listing_image format resource. The request and error handling are the same as
     * in the other StringRequest deletes.
     */
    public void deleteListingImage(int imageId, final ResponseListener<String> listener) {
        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityListing = String.format(Locale.ENGLISH, mContext.getString(R.string.entity_delete_listing_image), imageId);
        String endpoint = baseUrl + entityListing;

        StringRequest mRequest = new StringRequest(Request.Method.DELETE, endpoint, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.handleErrorWithToast(error, mContext);
                String errorMessage = VolleyErrorHelper.getMessage(error, mContext);
                listener.onError(errorMessage);
            }
        }) {
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.putAll(getDefaultHeaders());
                return params;
            }
        };

        mRequest.setShouldCache(false);
        mRequestQueue.add(mRequest);
    }

    /**
     * Removes one trip image by image id through entity_delete_trip_image, with the same send-time
     * headers and message-string error reporting as the other deletes.
     */
    public void deleteTripImage(int imageId, final ResponseListener<String> listener) {
        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityTrip = String.format(Locale.ENGLISH, mContext.getString(R.string.entity_delete_trip_image), imageId);
        String endpoint = baseUrl + entityTrip;

        StringRequest mRequest = new StringRequest(Request.Method.DELETE, endpoint, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.handleErrorWithToast(error, mContext);
                String errorMessage = VolleyErrorHelper.getMessage(error, mContext);
                listener.onError(errorMessage);
            }
        }) {
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.putAll(getDefaultHeaders());
                return params;
            }
        };

        mRequest.setShouldCache(false);
        mRequestQueue.add(mRequest);

    }

    /**
     * Reads the current verification state with an explicit GET, only the Authorization header,
     * and no caching, so a freshly submitted document shows up on the next call. The wrapper is
     * unwrapped to its Verification before it is forwarded.
     */
    public void getUserVerificationStatus(final ResponseListener<Verification> listener) {
        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityVerification = mContext.getString(R.string.entity_verification);
        String endpoint = baseUrl + entityVerification;

        GsonRequest<VerificationWrapper> request = new GsonRequest<>(mContext, Request.Method.GET, endpoint, VerificationWrapper.class, null, new Response.Listener<VerificationWrapper>() {
            @Override
            public void onResponse(VerificationWrapper response) {
                listener.onResponse(response.getData());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });

        request.setShouldCache(false);
        request.appendHeaders(getAuthHeader());
        mRequestQueue.add(request);
    }

    /**
     * Posts {"email"} to the main verification endpoint as a multipart request with the
     * Authorization header. Like the other single-field verification updates, it forwards the
     * returned Verification, which lets the caller refresh its state from the response.
     */
    public void requestVerificationResendEmail(@NonNull String email, final ResponseListener<Verification> listener) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("email", email);

        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityVerification = mContext.getString(R.string.entity_verification);
        String endpoint = baseUrl + entityVerification;

        VolleyMultiPartRequest<VerificationWrapper> request = new VolleyMultiPartRequest<>(mContext, endpoint, VerificationWrapper.class, jsonObject, new Response.Listener<VerificationWrapper>() {
            @Override
            public void onResponse(VerificationWrapper response) {
                listener.onResponse(response.getData());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });

        request.appendHeaders(getAuthHeader());
        mRequestQueue.add(request);

    }

    /**
     * Sends the occupation to entity_verification_optional, not the main verification path.
     * Occupation and income are the two fields routed there.
     */
    public void requestVerificationUpdateOccupation(@NonNull String occupation, final ResponseListener<Verification> listener) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("occupation", occupation);

        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityVerificationOptional = mContext.getString(R.string.entity_verification_optional);
        String endpoint = baseUrl + entityVerificationOptional;

        VolleyMultiPartRequest<VerificationWrapper> request = new VolleyMultiPartRequest<>(mContext, endpoint, VerificationWrapper.class, jsonObject, new Response.Listener<VerificationWrapper>() {
            @Override
            public void onResponse(VerificationWrapper response) {
                listener.onResponse(response.getData());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });

        request.appendHeaders(getAuthHeader());
        mRequestQueue.add(request);
    }

    /**
     * Sends a single "residence" string. An overload further down sends a structured address to
     * the same endpoint instead.
     */
    public void requestVerificationUpdateResidence(@NonNull String residence, final ResponseListener<Verification> listener) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("residence", residence);

        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityVerification = mContext.getString(R.string.entity_verification);
        String endpoint = baseUrl + entityVerification;

        VolleyMultiPartRequest<VerificationWrapper> request = new VolleyMultiPartRequest<>(mContext, endpoint, VerificationWrapper.class, jsonObject, new Response.Listener<VerificationWrapper>() {
            @Override
            public void onResponse(VerificationWrapper response) {
                listener.onResponse(response.getData());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });

        request.appendHeaders(getAuthHeader());
        mRequestQueue.add(request);
    }

    /**
     * Updates the nationality on the main verification endpoint with a one-key body.
     */
    public void requestVerificationUpdateNationality(@NonNull String nationality, final ResponseListener<Verification> listener) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("nationality", nationality);

        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityVerification = mContext.getString(R.string.entity_verification);
        String endpoint = baseUrl + entityVerification;

        VolleyMultiPartRequest<VerificationWrapper> request = new VolleyMultiPartRequest<>(mContext, endpoint, VerificationWrapper.class, jsonObject, new Response.Listener<VerificationWrapper>() {
            @Override
            public void onResponse(VerificationWrapper response) {
                listener.onResponse(response.getData());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });

        request.appendHeaders(getAuthHeader());
        mRequestQueue.add(request);
    }

    /**
     * Sends the name as a nested object, {"name":{"firstName":..,"lastName":..}}, using camel-case
     * keys. These differ from the "firstname"/"lastname" keys used in registration.
     */
    public void requestVerificationUpdateFirstAndLastName(@NonNull String firstName, @NonNull String lastName, final ResponseListener<Verification> listener) {
        JsonObject nameObject = new JsonObject();
        nameObject.addProperty("firstName", firstName);
        nameObject.addProperty("lastName", lastName);

        JsonObject jsonObject = new JsonObject();
        jsonObject.add("name", nameObject);

        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityVerification = mContext.getString(R.string.entity_verification);
        String endpoint = baseUrl + entityVerification;

        VolleyMultiPartRequest<VerificationWrapper> request = new VolleyMultiPartRequest<>(mContext, endpoint, VerificationWrapper.class, jsonObject, new Response.Listener<VerificationWrapper>() {
            @Override
            public void onResponse(VerificationWrapper response) {
                listener.onResponse(response.getData());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });

        request.appendHeaders(getAuthHeader());
        mRequestQueue.add(request);

    }

    /**
     * The income is sent as a JSON number to the optional verification endpoint.
     * updateGuideOptionalFields sends the same key as a string.
     */
    public void requestVerificationUpdateIncomeRange(long income, final ResponseListener<Verification> listener) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("income", income);

        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityVerificationOptional = mContext.getString(R.string.entity_verification_optional);
        String endpoint = baseUrl + entityVerificationOptional;

        VolleyMultiPartRequest<VerificationWrapper> request = new VolleyMultiPartRequest<>(mContext, endpoint, VerificationWrapper.class, jsonObject, new Response.Listener<VerificationWrapper>() {
            @Override
            public void onResponse(VerificationWrapper response) {
                listener.onResponse(response.getData());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });

        request.appendHeaders(getAuthHeader());
        mRequestQueue.add(request);

    }

    /**
     * Updates the birthday; the string is passed through as given, with no format check here.
     */
    public void requestVerificationUpdateBirthday(@NonNull String birthday, final ResponseListener<Verification> listener) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(KEY_BIRTHDAY, birthday);

        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityVerification = mContext.getString(R.string.entity_verification);
        String endpoint = baseUrl + entityVerification;

        VolleyMultiPartRequest<VerificationWrapper> request = new VolleyMultiPartRequest<>(mContext, endpoint, VerificationWrapper.class, jsonObject, new Response.Listener<VerificationWrapper>() {
            @Override
            public void onResponse(VerificationWrapper response) {
                listener.onResponse(response.getData());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });

        request.appendHeaders(getAuthHeader());
        mRequestQueue.add(request);
    }

    /**
     * Updates the phone number on the main verification endpoint; the number is sent unchanged
     * under "phone".
     */
    public void requestVerificationUpdatePhone(@NonNull String phoneNumber, final ResponseListener<Verification> listener) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("phone", phoneNumber);

        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityVerification = mContext.getString(R.string.entity_verification);
        String endpoint = baseUrl + entityVerification;

        VolleyMultiPartRequest<VerificationWrapper> request = new VolleyMultiPartRequest<>(mContext, endpoint, VerificationWrapper.class, jsonObject, new Response.Listener<VerificationWrapper>() {
            @Override
            public void onResponse(VerificationWrapper response) {
                listener.onResponse(response.getData());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });

        request.appendHeaders(getAuthHeader());
        mRequestQueue.add(request);
    }

    /**
     * Overload taking address parts, sent as {"address":{"street","num","postalcode","hometown"}}.
     * The mandatory-field updates below build the same nested object.
     */
    public void requestVerificationUpdateResidence(String street, String num, String postalcode, String hometown, final ResponseListener<Verification> listener) {
        JsonObject addressJson = new JsonObject();
        addressJson.addProperty("street", street);
        addressJson.addProperty("num", num);
        addressJson.addProperty("postalcode", postalcode);
        addressJson.addProperty("hometown", hometown);

        JsonObject jsonObject = new JsonObject();
        jsonObject.add(KEY_ADDRESS, addressJson);

        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityVerification = mContext.getString(R.string.entity_verification);
        String endpoint = baseUrl + entityVerification;

        VolleyMultiPartRequest<VerificationWrapper> request = new VolleyMultiPartRequest<>(mContext, endpoint, VerificationWrapper.class, jsonObject, new Response.Listener<VerificationWrapper>() {
            @Override
            public void onResponse(VerificationWrapper response) {
                listener.onResponse(response.getData());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });

        request.appendHeaders(getAuthHeader());
        mRequestQueue.add(request);

    }

    /**
     * Uploads a certificate image under the part name "certificate" with an empty JSON body. The
     * part name is what tells the server which document this is.
     */
    public void uploadCertificateToBackend(@NonNull File certificateImage, final ResponseListener<Verification> listener) {
        JsonObject jsonObject = new JsonObject();

        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityVerification = mContext.getString(R.string.entity_verification);
        String endpoint = baseUrl + entityVerification;

        VolleyMultiPartRequest<VerificationWrapper> request = new VolleyMultiPartRequest<>(mContext, endpoint, VerificationWrapper.class, jsonObject, new Response.Listener<VerificationWrapper>() {
            @Override
            public void onResponse(VerificationWrapper response) {
                listener.onResponse(response.getData());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });

        request.appendFile("certificate", certificateImage);

        request.appendHeaders(getAuthHeader());
        mRequestQueue.add(request);
    }


    /**
     * Uploads the passport image under the part "passport" to the main verification endpoint.
     */
    public void uploadVerificationPassportToBackend(@NonNull File front, final ResponseListener<Verification> listener) {
        JsonObject jsonObject = new JsonObject();

        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityVerification = mContext.getString(R.string.entity_verification);
        String endpoint = baseUrl + entityVerification;

        VolleyMultiPartRequest<VerificationWrapper> request = new VolleyMultiPartRequest<>(mContext, endpoint, VerificationWrapper.class, jsonObject, new Response.Listener<VerificationWrapper>() {
            @Override
            public void onResponse(VerificationWrapper response) {
                listener.onResponse(response.getData());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });

        request.appendFile("passport", front);

        request.appendHeaders(getAuthHeader());
        mRequestQueue.add(request);
    }

    /**
     * Uploads both sides of an ID card as two parts, "idfront" and "idback", in one request.
     */
    public void uploadVerificationIdToBackend(@NonNull File front, @NonNull File back, final ResponseListener<Verification> listener) {
        JsonObject jsonObject = new JsonObject();

        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityVerification = mContext.getString(R.string.entity_verification);
        String endpoint = baseUrl + entityVerification;

        VolleyMultiPartRequest<VerificationWrapper> request = new VolleyMultiPartRequest<>(mContext, endpoint, VerificationWrapper.class, jsonObject, new Response.Listener<VerificationWrapper>() {
            @Override
            public void onResponse(VerificationWrapper response) {
                listener.onResponse(response.getData());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });

        request.appendFile("idfront", front);
        request.appendFile("idback", back);

        request.appendHeaders(getAuthHeader());
        mRequestQueue.add(request);
    }

    /**
     * Same passport upload as uploadVerificationPassportToBackend, but to the optional
     * verification endpoint.
     */
    public void uploadVerificationOptionalPassportToBackend(@NonNull File front, final ResponseListener<Verification> listener) {
        JsonObject jsonObject = new JsonObject();

        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityVerificationOptional = mContext.getString(R.string.entity_verification_optional);
        String endpoint = baseUrl + entityVerificationOptional;

        VolleyMultiPartRequest<VerificationWrapper> request = new VolleyMultiPartRequest<>(mContext, endpoint, VerificationWrapper.class, jsonObject, new Response.Listener<VerificationWrapper>() {
            @Override
            public void onResponse(VerificationWrapper response) {
                listener.onResponse(response.getData());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });

        request.appendFile("passport", front);

        request.appendHeaders(getAuthHeader());
        mRequestQueue.add(request);
    }


    /**
     * Two-sided ID upload to the optional verification endpoint, with the same part names as the
     * main one.
     */
    public void uploadVerificationOptionalIdToBackend(@NonNull File front, @NonNull File back, final ResponseListener<Verification> listener) {
        JsonObject jsonObject = new JsonObject();

        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityVerificationOptional = mContext.getString(R.string.entity_verification_optional);
        String endpoint = baseUrl + entityVerificationOptional;

        VolleyMultiPartRequest<VerificationWrapper> request = new VolleyMultiPartRequest<>(mContext, endpoint, VerificationWrapper.class, jsonObject, new Response.Listener<VerificationWrapper>() {
            @Override
            public void onResponse(VerificationWrapper response) {
                listener.onResponse(response.getData());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });

        request.appendFile("idfront", front);
        request.appendFile("idback", back);

        request.appendHeaders(getAuthHeader());
        mRequestQueue.add(request);
    }

    /**
     * The explorer accepts and pays for an offer. The body pairs the chat id with a nested card
     * object holding the saved card id and the entered cvx. Caching is off. On failure a toast is
     * shown from the original error and the listener gets a new empty VolleyError.
     */
    public void explorerAcceptOffer(PaymentBookingModel mDataToPay, PaymentItem mPaymentItem, String cvx, final ResponseListener<BookingDetailsSummaryResponse> listener) {
        JsonObject mJsonObject = new JsonObject();
        mJsonObject.addProperty("chat_id", mDataToPay.getChatId());

        JsonObject mCardJsonObject = new JsonObject();
        mCardJsonObject.addProperty("id", mPaymentItem.getId());
        mCardJsonObject.addProperty("cvx", cvx);

        mJsonObject.add("card", mCardJsonObject);

        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityExplorerAccept = mContext.getString(R.string.entity_explorer_accept);
        String endpoint = baseUrl + entityExplorerAccept;

        GsonRequest<BookingDetailsSummaryResponse> request = new GsonRequest<>(mContext, endpoint, BookingDetailsSummaryResponse.class, mJsonObject, new Response.Listener<BookingDetailsSummaryResponse>() {
            @Override
            public void onResponse(BookingDetailsSummaryResponse response) {

                if (response != null) {
                    listener.onResponse(response);
                } else {
                    listener.onError(new VolleyError());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.handleErrorWithToast(error, mContext);
                listener.onError(new VolleyError());
            }
        });

        request.setShouldCache(false);
        request.appendHeaders(getDefaultHeaders());
        mRequestQueue.add(request);
    }

    /**
     * The explorer cancels an offer identified only by the chat id. Null responses and errors are
     * reported the same way as in explorerAcceptOffer.
     */
    public void explorerCancelOffer(String chat_id, final ResponseListener<BookingDetailsSummaryResponse> listener) {

        JsonObject mJsonObject = new JsonObject();
        mJsonObject.addProperty("chat_id", chat_id);

        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityExplorerCancel = mContext.getString(R.string.entity_explorer_cancel);
        String endpoint = baseUrl + entityExplorerCancel;

        GsonRequest<BookingDetailsSummaryResponse> request = new GsonRequest<>(mContext, endpoint, BookingDetailsSummaryResponse.class, mJsonObject, new Response.Listener<BookingDetailsSummaryResponse>() {
            @Override
            public void onResponse(BookingDetailsSummaryResponse response) {

                if (response != null) {
                    listener.onResponse(response);
                } else {
                    listener.onError(new VolleyError());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.handleErrorWithToast(error, mContext);
                listener.onError(new VolleyError());
            }
        });

        request.setShouldCache(false);
        request.appendHeaders(getDefaultHeaders());
        mRequestQueue.add(request);

    }

    /**
     * The guide sends a revised trip offer. The price goes out as a JSON number from a float, so
     * 19.5 is sent as 19.5 rather than in hundredths as the listing and trip bodies are.
     */
    public void guideSendNewTripOffer(String chat_id, int numberOfPeople, float price, final ResponseListener<BookingDetailsSummaryResponse> listener) {
        JsonObject mJsonObject = new JsonObject();
        mJsonObject.addProperty("chat_id", chat_id);
        mJsonObject.addProperty("number_of_people", numberOfPeople);
        mJsonObject.addProperty("price", price);

        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityNewTripOffer = mContext.getString(R.string.entity_guide_send_new_offer_trip);
        String endpoint = baseUrl + entityNewTripOffer;

        GsonRequest<BookingDetailsSummaryResponse> request = new GsonRequest<>(mContext, endpoint, BookingDetailsSummaryResponse.class, mJsonObject, new Response.Listener<BookingDetailsSummaryResponse>() {
            @Override
            public void onResponse(BookingDetailsSummaryResponse response) {

                if (response != null) {
                    listener.onResponse(response);
                } else {
                    listener.onError(new VolleyError());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.handleErrorWithToast(error, mContext);
                listener.onError(new VolleyError());
            }
        });

        request.setShouldCache(false);
        request.appendHeaders(getDefaultHeaders());
        mRequestQueue.add(request);
    }

    /**
     * Listing counterpart of guideSendNewTripOffer: same body and error handling, different
     * endpoint resource.
     */
    public void guideSendNewListingOffer(String chat_id, int numberOfPeople, float price, final ResponseListener<BookingDetailsSummaryResponse> listener) {
        JsonObject mJsonObject = new JsonObject();
        mJsonObject.addProperty("chat_id", chat_id);
        mJsonObject.addProperty("number_of_people", numberOfPeople);
        mJsonObject.addProperty("price", price);

        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityNewListingOffer = mContext.getString(R.string.entity_guide_send_new_offer_listing);
        String endpoint = baseUrl + entityNewListingOffer;

        GsonRequest<BookingDetailsSummaryResponse> request = new GsonRequest<>(mContext, endpoint, BookingDetailsSummaryResponse.class, mJsonObject, new Response.Listener<BookingDetailsSummaryResponse>() {
            @Override
            public void onResponse(BookingDetailsSummaryResponse response) {

                if (response != null) {
                    listener.onResponse(response);
                } else {
                    listener.onError(new VolleyError());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.handleErrorWithToast(error, mContext);
                listener.onError(new VolleyError());
            }
        });

        request.setShouldCache(false);
        request.appendHeaders(getDefaultHeaders());
        mRequestQueue.add(request);
    }


    /**
     * The guide rejects an offer by chat id. Errors reach the listener only as a new empty
     * VolleyError after the toast.
     */
    public void guideRejectOffer(String chat_id, final ResponseListener<BookingDetailsSummaryResponse> listener) {

        JsonObject mJsonObject = new JsonObject();
        mJsonObject.addProperty("chat_id", chat_id);

        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityRejectOffer = mContext.getString(R.string.entity_guide_reject_offer);
        String endpoint = baseUrl + entityRejectOffer;

        GsonRequest<BookingDetailsSummaryResponse> request = new GsonRequest<>(mContext, endpoint, BookingDetailsSummaryResponse.class, mJsonObject, new Response.Listener<BookingDetailsSummaryResponse>() {
            @Override
            public void onResponse(BookingDetailsSummaryResponse response) {

                if (response != null) {
                    listener.onResponse(response);
                } else {
                    listener.onError(new VolleyError());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.handleErrorWithToast(error, mContext);
                listener.onError(new VolleyError());
            }
        });

        request.setShouldCache(false);
        request.appendHeaders(getDefaultHeaders());
        mRequestQueue.add(request);

    }

    /**
     * The guide cancels an offer already made, with the same chat-id body and error handling as
     * guideRejectOffer.
     */
    public void guideCancelOffer(String chat_id, final ResponseListener<BookingDetailsSummaryResponse> listener) {


        JsonObject mJsonObject = new JsonObject();
        mJsonObject.addProperty("chat_id", chat_id);

        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityCancelOffer = mContext.getString(R.string.entity_guide_cancel_offer);
        String endpoint = baseUrl + entityCancelOffer;

        GsonRequest<BookingDetailsSummaryResponse> request = new GsonRequest<>(mContext, endpoint, BookingDetailsSummaryResponse.class, mJsonObject, new Response.Listener<BookingDetailsSummaryResponse>() {
            @Override
            public void onResponse(BookingDetailsSummaryResponse response) {

                if (response != null) {
                    listener.onResponse(response);
                } else {
                    listener.onError(new VolleyError());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.handleErrorWithToast(error, mContext);
                listener.onError(new VolleyError());
            }
        });

        request.setShouldCache(false);
        request.appendHeaders(getDefaultHeaders());
        mRequestQueue.add(request);

    }

    /**
     * Loads the user's payment card and passes on the unwrapped PaymentCard. There is no toast;
     * errors are forwarded unchanged.
     */
    public void requestPaymentCard(final ResponseListener<PaymentCard> listener) {
        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityCard = mContext.getString(R.string.entity_payment_card);
        String endpoint = baseUrl + entityCard;

        GsonRequest<PaymentCardWrapper> request = new GsonRequest<>(mContext, endpoint, PaymentCardWrapper.class, null, new Response.Listener<PaymentCardWrapper>() {
            @Override
            public void onResponse(PaymentCardWrapper response) {
                listener.onResponse(response.getData());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });

        request.appendHeaders(getDefaultHeaders());
        mRequestQueue.add(request);
    }

    /**
     * Loads the saved payment methods. The PaymentMethods object is passed through without
     * unwrapping.
     */
    public void requestPaymentCardList(final ResponseListener<PaymentMethods> listener) {
        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityCard = mContext.getString(R.string.entity_payment_card_list);
        String endpoint = baseUrl + entityCard;

        GsonRequest<PaymentMethods> request = new GsonRequest<>(mContext, endpoint, PaymentMethods.class, null, new Response.Listener<PaymentMethods>() {
            @Override
            public void onResponse(PaymentMethods response) {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });

        request.appendHeaders(getDefaultHeaders());
        mRequestQueue.add(request);
    }

    /**
     * Adds a card to the entity_payment_card_list resource. The month stays a string while the
     * year is parsed to a JSON number, so "30" is sent as 30. An empty or non-numeric year makes
     * Long.parseLong throw before the request is built.
     */
    public void addPaymentMethod(String number, String month, String year, final ResponseListener<BaseBackendStatusResponse> listener) {

        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityCard = mContext.getString(R.string.entity_payment_card_list);
        String endpoint = baseUrl + entityCard;

        JsonObject mJsonObject = new JsonObject();
        mJsonObject.addProperty("cardNumber", number);
        mJsonObject.addProperty("expireMonth", month);
        mJsonObject.addProperty("expireYear", Long.parseLong(year));

        GsonRequest<BaseBackendStatusResponse> request = new GsonRequest<>(mContext, endpoint, BaseBackendStatusResponse.class, mJsonObject, new Response.Listener<BaseBackendStatusResponse>() {
            @Override
            public void onResponse(BaseBackendStatusResponse response) {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });

        request.appendHeaders(getDefaultHeaders());
        mRequestQueue.add(request);

    }

    /**
     * Edits a saved card at list path + "/" + id. cardNumber is always included, while month and
     * year are sent only when non-empty, so passing "" leaves those fields out of the body. A
     * non-empty, non-numeric year still throws NumberFormatException.
     */
    public void editPaymentMethod(long id, String number, String month, String year, final ResponseListener<BaseBackendStatusResponse> listener) {
        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityCard = mContext.getString(R.string.entity_payment_card_list);
        String endpoint = baseUrl + entityCard + "/" + id;

        JsonObject mJsonObject = new JsonObject();
        mJsonObject.addProperty("cardNumber", number);

        if (!TextUtils.isEmpty(month)) {
            mJsonObject.addProperty("expireMonth", month);
        }

        if (!TextUtils.isEmpty(year)) {
            mJsonObject.addProperty("expireYear", Long.parseLong(year));
        }

        GsonRequest<BaseBackendStatusResponse> request = new GsonRequest<>(mContext, endpoint, BaseBackendStatusResponse.class, mJsonObject, new Response.Listener<BaseBackendStatusResponse>() {
            @Override
            public void onResponse(BaseBackendStatusResponse response) {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });

        request.appendHeaders(getDefaultHeaders());
        mRequestQueue.add(request);

    }

    /**
     * Deletes a saved card with an explicit DELETE on list path + "/" + id, for example ".../5"
     * for id 5.
     */
    public void deletePaymentMethod(long id, final ResponseListener<BaseBackendStatusResponse> listener) {
        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityCard = mContext.getString(R.string.entity_payment_card_list);
        String endpoint = baseUrl + entityCard + "/" + id;

        GsonRequest<BaseBackendStatusResponse> request = new GsonRequest<>(mContext, Request.Method.DELETE, endpoint, BaseBackendStatusResponse.class, null, new Response.Listener<BaseBackendStatusResponse>() {
            @Override
            public void onResponse(BaseBackendStatusResponse response) {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });

        request.appendHeaders(getDefaultHeaders());
        mRequestQueue.add(request);

    }

    /**
     * Registers a bank account for payouts from an IBAN and BIC, posted as a JSON body with
     * default headers.
     */
    public void addCashoutMethod(String iban, String bic, final ResponseListener<BaseBackendStatusResponse> listener) {
        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityBankAccount = mContext.getString(R.string.entity_bank_account_list);
        String endpoint = baseUrl + entityBankAccount;

        JsonObject mJsonObject = new JsonObject();
        mJsonObject.addProperty("iban", iban);
        mJsonObject.addProperty("bic", bic);

        GsonRequest<BaseBackendStatusResponse> request = new GsonRequest<>(mContext, endpoint, BaseBackendStatusResponse.class, mJsonObject, new Response.Listener<BaseBackendStatusResponse>() {
            @Override
            public void onResponse(BaseBackendStatusResponse response) {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });

        request.appendHeaders(getDefaultHeaders());
        mRequestQueue.add(request);
    }

    /**
     * Deletes a bank account by id with DELETE on list path + "/" + id. The id passed here is the
     * one requestPayout expects as bank_id.
     */
    public void deleteCashoutMethod(long id, final ResponseListener<BaseBackendStatusResponse> listener) {
        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityBankAccount = mContext.getString(R.string.entity_bank_account_list);
        String endpoint = baseUrl + entityBankAccount + "/" + id;

        GsonRequest<BaseBackendStatusResponse> request = new GsonRequest<>(mContext, Request.Method.DELETE, endpoint, BaseBackendStatusResponse.class, null, new Response.Listener<BaseBackendStatusResponse>() {
            @Override
            public void onResponse(BaseBackendStatusResponse response) {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });

        request.appendHeaders(getDefaultHeaders());
        mRequestQueue.add(request);

    }

    /**
     * Reads the notification settings. A null wrapper and any Volley failure both reach the
     * listener as a new empty VolleyError, so the original error is not passed on.
     */
    public void getUserNotificationsSettings(final ResponseListener<UserNotificationsSettings> listener) {
        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String settings = mContext.getString(R.string.entity_settings);
        String endpoint = String.format("%s%s", baseUrl, settings);

        GsonRequest<UserNotificationsSettingsResponse> request = new GsonRequest<>(mContext, endpoint, UserNotificationsSettingsResponse.class, null, new Response.Listener<UserNotificationsSettingsResponse>() {
            @Override
            public void onResponse(UserNotificationsSettingsResponse response) {
                if (response == null) {
                    listener.onError(new VolleyError());
                } else {
                    listener.onResponse(response.getData());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(new VolleyError());
            }
        });

        request.appendHeaders(getDefaultHeaders());
        mRequestQueue.add(request);
    }

    /**
     * Submits a guide's mandatory verification data in one multipart request: email, the nested
     * name and address objects, birthday and nationality, plus up to four document images. Each
     * image path is attached only when non-empty, under idfront, idback, passport or certificate,
     * so any subset can be sent.
     */
    public void updateGuideMandatoryFields(String email, String firstName, String last, String birthday, String nationality,
                                           String street, String houseNum, String zip, String city, String idImageFront,
                                           String idImageBack, String passportImage, String certificate, final ResponseListener<Verification> listener) {

        JsonObject mAddressJson = new JsonObject();
        mAddressJson.addProperty("street", street);
        mAddressJson.addProperty("num", houseNum);
        mAddressJson.addProperty("postalcode", zip);
        mAddressJson.addProperty("hometown", city);

        JsonObject nameObject = new JsonObject();
        nameObject.addProperty("firstName", firstName);
        nameObject.addProperty("lastName", last);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("email", email);
        jsonObject.add("name", nameObject);
        jsonObject.add(KEY_ADDRESS, mAddressJson);
        jsonObject.addProperty(KEY_BIRTHDAY, birthday);
        jsonObject.addProperty("nationality", nationality);


        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityVerification = mContext.getString(R.string.entity_verification);
        String endpoint = baseUrl + entityVerification;

        VolleyMultiPartRequest<VerificationWrapper> request = new VolleyMultiPartRequest<>(mContext, endpoint, VerificationWrapper.class, jsonObject, new Response.Listener<VerificationWrapper>() {
            @Override
            public void onResponse(VerificationWrapper response) {
                listener.onResponse(response.getData());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });

        if (!TextUtils.isEmpty(idImageFront)) {
            request.appendFile("idfront", new File(idImageFront));
        }

        if (!TextUtils.isEmpty(idImageBack)) {
            request.appendFile("idback", new File(idImageBack));
        }

        if (!TextUtils.isEmpty(passportImage)) {
            request.appendFile("passport", new File(passportImage));
        }

        if (!TextUtils.isEmpty(certificate)) {
            request.appendFile("certificate", new File(certificate));
        }

        request.appendHeaders(getAuthHeader());
        mRequestQueue.add(request);
    }

    /**
     * Posts a caller-built settings object unchanged as the "data" part. The headers are built by
     * hand, adding Content-Disposition next to Authorization. The wrapper's data is forwarded on
     * success.
     */
    public void sendUserNotificationSetting(@NonNull JsonObject jsonObject,
                                            @NonNull final ResponseListener<UserNotificationsSettings> listener) {
        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String settings = mContext.getString(R.string.entity_settings);
        String endpoint = String.format("%s%s", baseUrl, settings);

        VolleyMultiPartRequest<UserNotificationsSettingsWrapper> request = new VolleyMultiPartRequest<>(mContext, endpoint, UserNotificationsSettingsWrapper.class, jsonObject, new Response.Listener<UserNotificationsSettingsWrapper>() {
            @Override
            public void onResponse(UserNotificationsSettingsWrapper response) {
                listener.onResponse(response.getData());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });

        Map<String, String> mBaseHeaders = new HashMap<>();
        mBaseHeaders.put("Content-Disposition", "form-data; name=\"data\"");
        mBaseHeaders.put("Authorization", "Bearer " + CorePreferences.getBackendAccessToken(mContext));
        request.appendHeaders(mBaseHeaders);
        mRequestQueue.add(request);
    }

    /**
     * Explorer version of the mandatory-field update. It builds the same body as
     * updateGuideMandatoryFields, but has no document parameters and attaches no files.
     */
    public void updateExplorerMandatoryFields(String email, String firstName, String last, String birthday, String nationality,
                                              String street, String houseNum, String zip, String city, final ResponseListener<Verification> listener) {

        JsonObject mAddressJson = new JsonObject();
        mAddressJson.addProperty("street", street);
        mAddressJson.addProperty("num", houseNum);
        mAddressJson.addProperty("postalcode", zip);
        mAddressJson.addProperty("hometown", city);

        JsonObject nameObject = new JsonObject();
        nameObject.addProperty("firstName", firstName);
        nameObject.addProperty("lastName", last);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("email", email);
        jsonObject.add("name", nameObject);
        jsonObject.add(KEY_ADDRESS, mAddressJson);
        jsonObject.addProperty(KEY_BIRTHDAY, birthday);
        jsonObject.addProperty("nationality", nationality);


        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityVerification = mContext.getString(R.string.entity_verification);
        String endpoint = baseUrl + entityVerification;

        VolleyMultiPartRequest<VerificationWrapper> request = new VolleyMultiPartRequest<>(mContext, endpoint, VerificationWrapper.class, jsonObject, new Response.Listener<VerificationWrapper>() {
            @Override
            public void onResponse(VerificationWrapper response) {
                listener.onResponse(response.getData());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });


        request.appendHeaders(getAuthHeader());
        mRequestQueue.add(request);
    }

    /**
     * Sends caller-built security settings to the policy endpoint. The response is parsed as
     * String and then ignored: any successful reply reaches the listener as the literal text
     * "success".
     */
    public void setSecuritySettings(@NonNull JsonObject jsonObject, @NonNull final ResponseListener<String> listener) {
        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String policy = mContext.getString(R.string.entity_policy);
        String endpoint = String.format("%s%s", baseUrl, policy);

        VolleyMultiPartRequest<String> request = new VolleyMultiPartRequest<>(mContext, endpoint, String.class, jsonObject, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onResponse("success");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });

        Map<String, String> mBaseHeaders = new HashMap<>();
        mBaseHeaders.put("Content-Disposition", "form-data; name=\"data\"");
        mBaseHeaders.put("Authorization", "Bearer " + CorePreferences.getBackendAccessToken(mContext));
        request.appendHeaders(mBaseHeaders);
        mRequestQueue.add(request);
    }

    /**
     * Sends occupation and income to the optional verification endpoint. Both keys are added even
     * when null or empty, and income goes out as a string.
     */
    public void updateGuideOptionalFields(String mOccupation, String mIncome, final ResponseListener<Verification> listener) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("occupation", mOccupation);
        jsonObject.addProperty("income", mIncome);

        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityVerificationOptional = mContext.getString(R.string.entity_verification_optional);
        String endpoint = baseUrl + entityVerificationOptional;

        VolleyMultiPartRequest<VerificationWrapper> request = new VolleyMultiPartRequest<>(mContext, endpoint, VerificationWrapper.class, jsonObject, new Response.Listener<VerificationWrapper>() {
            @Override
            public void onResponse(VerificationWrapper response) {
                listener.onResponse(response.getData());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });

        request.appendHeaders(getAuthHeader());
        mRequestQueue.add(request);
    }

    /**
     * Reads privacy policy settings from the same entity_policy resource that the password,
     * Facebook and security methods write to. A null wrapper becomes an empty VolleyError, while
     * Volley errors are forwarded unchanged.
     */
    public void getUserPrivacyPolicySettings(final ResponseListener<PrivacyPolicyData> listener) {
        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String policy = mContext.getString(R.string.entity_policy);
        String endpoint = String.format("%s%s", baseUrl, policy);

        GsonRequest<PrivacyPolicyResponse> request = new GsonRequest<>(mContext, endpoint, PrivacyPolicyResponse.class, null, new Response.Listener<PrivacyPolicyResponse>() {
            @Override
            public void onResponse(PrivacyPolicyResponse response) {
                if (response == null) {
                    listener.onError(new VolleyError());
                } else {
                    listener.onResponse(response.getData());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });

        request.appendHeaders(getAuthHeader());
        mRequestQueue.add(request);

    }

    /**
     * Explorer optional verification. Occupation and income are included only when non-empty. The
     * three image paths are attached only when non-empty: mCertificateFront under "idfront",
     * mCertificateBack under "idback" and mPassportPath under "passport".
     */
    public void updateExplorerOptionalFields(String mOccupation, String mIncome,
                                             String mCertificateFront, String mCertificateBack, String mPassportPath,
                                             final ResponseListener<Verification> listener) {
        JsonObject jsonObject = new JsonObject();

        if (!TextUtils.isEmpty(mOccupation)) {
            jsonObject.addProperty("occupation", mOccupation);
        }

        if (!TextUtils.isEmpty(mIncome)) {
            jsonObject.addProperty("income", mIncome);
        }


        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityVerificationOptional = mContext.getString(R.string.entity_verification_optional);
        String endpoint = baseUrl + entityVerificationOptional;

        VolleyMultiPartRequest<VerificationWrapper> request = new VolleyMultiPartRequest<>(mContext, endpoint, VerificationWrapper.class, jsonObject, new Response.Listener<VerificationWrapper>() {
            @Override
            public void onResponse(VerificationWrapper response) {
                listener.onResponse(response.getData());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });

        if (!TextUtils.isEmpty(mCertificateFront)) {
            request.appendFile("idfront", new File(mCertificateFront));
        }

        if (!TextUtils.isEmpty(mCertificateBack)) {
            request.appendFile("idback", new File(mCertificateBack));
        }

        if (!TextUtils.isEmpty(mPassportPath)) {
            request.appendFile("passport", new File(mPassportPath));
        }

        request.appendHeaders(getAuthHeader());
        mRequestQueue.add(request);
    }

    /**
     * Asks the backend to resend the verification email. There is no body, and only the
     * Authorization header identifies the user.
     */
    public void resendVerificationEmail(final ResponseListener<BaseBackendStatusResponse> listener) {
        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityVerificationResend = mContext.getString(R.string.entity_verification_resend);
        String endpoint = baseUrl + entityVerificationResend;

        GsonRequest<BaseBackendStatusResponse> request = new GsonRequest<>(mContext, endpoint, BaseBackendStatusResponse.class, null, new Response.Listener<BaseBackendStatusResponse>() {
            @Override
            public void onResponse(BaseBackendStatusResponse response) {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });

        request.appendHeaders(getAuthHeader());
        mRequestQueue.add(request);
    }

    /**
     * Sends the tax number under "tax_number" with only the Authorization header, so no JSON
     * Content-Type header is added here.
     */
    public void sendTaxNumber(String numberTax, final ResponseListener<BaseBackendStatusResponse> listener) {
        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityTaxNumber = mContext.getString(R.string.entity_tax_number);
        String endpoint = baseUrl + entityTaxNumber;

        JsonObject object = new JsonObject();
        object.addProperty("tax_number", numberTax);

        GsonRequest<BaseBackendStatusResponse> request = new GsonRequest<>(mContext, endpoint, BaseBackendStatusResponse.class, object, new Response.Listener<BaseBackendStatusResponse>() {
            @Override
            public void onResponse(BaseBackendStatusResponse response) {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });

        request.appendHeaders(getAuthHeader());
        mRequestQueue.add(request);
    }

    /**
     * Reports a user with {"user": id, "msg": text}. The reported user's id is sent as a JSON
     * number.
     */
    public void reportAbusingUser(long userID, String abuseMessage, final ResponseListener<BaseBackendStatusResponse> listener) {
        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String abuse = mContext.getString(R.string.entity_abuse);
        String endpoint = String.format("%s%s", baseUrl, abuse);

        JsonObject mJsonObject = new JsonObject();
        mJsonObject.addProperty("user", userID);
        mJsonObject.addProperty("msg", abuseMessage);

        GsonRequest<BaseBackendStatusResponse> request = new GsonRequest<>(mContext, endpoint, BaseBackendStatusResponse.class, mJsonObject, new Response.Listener<BaseBackendStatusResponse>() {
            @Override
            public void onResponse(BaseBackendStatusResponse response) {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });

        request.appendHeaders(getDefaultHeaders());
        mRequestQueue.add(request);
    }

    /**
     * Posts a review of another user for a given chat. The target user id goes in the body and the
     * URL is the bare entity_user_reviews path, without the id getUserReviews appends. Rating and
     * comment are sent as given.
     */
    public void sendUserReview(int userId, String chat_id, int rating, String comment, final ResponseListener<BaseBackendStatusResponse> listener) {
        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String reviews = mContext.getString(R.string.entity_user_reviews);
        String endpoint = String.format("%s%s", baseUrl, reviews);

        JsonObject mJsonObject = new JsonObject();
        mJsonObject.addProperty("user", userId);
        mJsonObject.addProperty("chat_id", chat_id);
        mJsonObject.addProperty("rating", rating);
        mJsonObject.addProperty("comment", comment);

        GsonRequest<BaseBackendStatusResponse> request = new GsonRequest<>(mContext, endpoint, BaseBackendStatusResponse.class, mJsonObject, new Response.Listener<BaseBackendStatusResponse>() {
            @Override
            public void onResponse(BaseBackendStatusResponse response) {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });

        request.appendHeaders(getDefaultHeaders());
        mRequestQueue.add(request);
    }

    /**
     * Registers the push token with the backend and tags the platform as "android". The response
     * is parsed as String and forwarded.
     */
    public void sendDeviceToken(String fcmToken, final ResponseListener<String> listener) {
        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String device = mContext.getString(R.string.entity_device);
        String endpoint = String.format("%s%s", baseUrl, device);

        JsonObject mJsonObject = new JsonObject();
        mJsonObject.addProperty("token", fcmToken);
        mJsonObject.addProperty("platform", "android");


        GsonRequest<String> request = new GsonRequest<>(mContext, endpoint, String.class, mJsonObject, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });

        request.appendHeaders(getDefaultHeaders());

        mRequestQueue.add(request);

    }

    /**
     * Blocking form of sendDeviceToken that waits up to 10 seconds on a RequestFuture and returns
     * the parsed JSONObject. Interruption, failure and timeout all return null, so callers must
     * handle null. As with searchMapSync, it has to run off the main thread, because Volley
     * delivers to the future there.
     */
    public JSONObject sendDeviceTokenSync(String fcmToken) {
        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String device = mContext.getString(R.string.entity_device);
        String endpoint = String.format("%s%s", baseUrl, device);

        JsonObject mJsonObject = new JsonObject();
        mJsonObject.addProperty("token", fcmToken);
        mJsonObject.addProperty("platform", "android");

        JSONObject response;
        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        GsonRequest<JSONObject> request = new GsonRequest<>(mContext, endpoint, JSONObject.class, mJsonObject, future, future);
        request.setShouldCache(false);
        request.appendHeaders(getDefaultHeaders());
        mRequestQueue.add(request);

        try {
            response = future.get(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            response = null;
        } catch (ExecutionException e) {
            response = null;
        } catch (TimeoutException e) {
            response = null;
        }

        return response;

    }

    /**
     * Requests a payout of amount to the bank account bank_id; both are sent as JSON numbers.
     * bank_id is the id used by deleteCashoutMethod.
     */
    public void requestPayout(long bankAccountId, long amount, final ResponseListener<BaseBackendStatusResponse> listener) {
        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String payout = mContext.getString(R.string.entity_payout);
        String endpoint = String.format("%s%s", baseUrl, payout);

        JsonObject object = new JsonObject();
        object.addProperty("bank_id", bankAccountId);
        object.addProperty("amount", amount);

        GsonRequest<BaseBackendStatusResponse> request = new GsonRequest<>(mContext, endpoint, BaseBackendStatusResponse.class, object, new Response.Listener<BaseBackendStatusResponse>() {
            @Override
            public void onResponse(BaseBackendStatusResponse response) {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });

        request.appendHeaders(getDefaultHeaders());
        mRequestQueue.add(request);
    }

    /**
     * Submits the collected verification data for review. The integer type is sent as {"type": n},
     * and the unwrapped Verification comes back.
     */
    public void submitVerification(int verificationType, final ResponseListener<Verification> listener) {
        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityVerificationSubmit = mContext.getString(R.string.entity_verification_submit);
        String endpoint = String.format("%s%s", baseUrl, entityVerificationSubmit);

        JsonObject mJsonObject = new JsonObject();
        mJsonObject.addProperty("type", verificationType);

        GsonRequest<VerificationWrapper> request = new GsonRequest<>(mContext, endpoint, VerificationWrapper.class, mJsonObject, new Response.Listener<VerificationWrapper>() {
            @Override
            public void onResponse(VerificationWrapper response) {
                listener.onResponse(response.getData());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });

        request.appendHeaders(getDefaultHeaders());
        mRequestQueue.add(request);
    }

    /**
     * Loads a user's calendar between two dates. The user id fills the entity_user_calendar_dates
     * format resource, and both query parameters are always appended. With userId 5 and dates D1
     * and D2 the path ends in "?date_from=D1&date_to=D2"; a null date is written as the text
     * "null" by String.format.
     */
    public void getUserCalendar(long userId, String dateFrom, String dateTo, final ResponseListener<CalendarTimestampWrapper> listener) {
        String baseUrl = mContext.getString(R.string.backend_dev_base_url);
        String entityCalendarDates = mContext.getString(R.string.entity_user_calendar_dates, String.valueOf(userId));
        String endpoint = String.format("%s%s", baseUrl, entityCalendarDates) +
                String.format("%s%s", "?date_from=", dateFrom) +
                String.format("%s%s", "&date_to=", dateTo);

        GsonRequest<CalendarTimestampWrapper> request = new GsonRequest<>(mContext, endpoint, CalendarTimestampWrapper.class, null, new Response.Listener<CalendarTimestampWrapper>() {
            @Override
            public void onResponse(CalendarTimestampWrapper response) {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });

        request.appendHeaders(getDefaultHeaders());
        mRequestQueue.add(request);
    }


}

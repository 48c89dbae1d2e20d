/*
 * The backend's token reply, read by Gson; the field names match the snake_case JSON keys.
 * CorePreferences.setBackendAccessInformation stores the access and refresh tokens and turns
 * expires_in, a count of seconds, into an absolute expiry time.
 */
package com.welmedor.android.guidebase.model.entities.rest;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class AccessTokenResponseModel extends BaseModel {

    private String access_token;
    private String token_type;
    private long expires_in;
    private String refresh_token;

    public String getAccessToken() {
        return access_token;
    }

    public String getTokenType() {
        return token_type;
    }

    public long getExpiresIn() {
        return expires_in;
    }

    public String getRefreshToken() {
        return refresh_token;
    }

    @Override
    public String toString() {
        return "AccessTokenResponseModel{" +
                "access_token='" + access_token + '\'' +
                ", token_type='" + token_type + '\'' +
                ", expires_in=" + expires_in +
                ", refresh_token='" + refresh_token + '\'' +
                '}';
    }
}

// Stand-in for the Facebook SDK (see FacebookSdk): the signed-in account, which GraphRequest
// answers from.
package com.facebook;

import org.json.JSONObject;

public class AccessToken {
    private static AccessToken currentAccessToken;
    final JSONObject account;

    public AccessToken(JSONObject account) {
        this.account = account;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getUserId() {
        return account.optString("id");
    }

    public String getToken() {
        return account.optString("token");
    }
}

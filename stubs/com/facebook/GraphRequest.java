// Stand-in for the Facebook SDK (see FacebookSdk): answers "/me" (with the requested fields) and
// "/<user id>/friends" from the account of the access token, on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "/me", new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Unlike the Facebook SDK, which sends the request to the Graph API over the network, this
     * stub never connects: execute builds the answer from the access token's account JSON, and the
     * callback runs on a later turn of the main looper.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(execute());
            }
        });
    }

    private GraphResponse execute() {
        if (accessToken == null) {
            return new GraphResponse(null, new FacebookRequestError("No access token"));
        }
        JSONObject account = accessToken.account;
        try {
            JSONObject answer = new JSONObject();
            if ("/me".equals(graphPath)) {
                String fields = parameters.getString("fields", "id,name");
                for (String field : fields.split(",")) {
                    answer.putOpt(field, account.opt(field));
                }
            } else if (("/" + accessToken.getUserId() + "/friends").equals(graphPath)) {
                answer.put("data", account.optJSONArray("friends"));
            } else {
                return new GraphResponse(null, new FacebookRequestError("Unknown path " + graphPath));
            }
            return new GraphResponse(answer, null);
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(e.getMessage()));
        }
    }
}

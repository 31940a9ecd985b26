package com.calrevia.sdkbase.define;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend's answer {"code", "message", "data"}; no answer or one that isn't JSON gives code
 * -1 with the reason as its message.
 */
public class HttpDataEntity {
    private int code = -1;
    private String message;
    private String data = "";

    public HttpDataEntity(String body) {
        if (body == null) {
            message = "no response";
            return;
        }
        try {
            JSONObject json = new JSONObject(body);
            // code is required. A missing or non-numeric code throws here, leaving code -1, data
            // unchanged and the parser's text as the message.
            code = json.getInt("code");
            message = json.optString("message");
            // An object or array under data comes back as its JSON text.
            data = json.optString("data");
        } catch (JSONException e) {
            message = e.getMessage();
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}

/*
 * Holds the result of a log-in for SDKFuncListener.loginCallback. One constructor builds a failure
 * from a result and a message; the other builds a SUCCESS from the account fields. addExtInfo adds
 * key-value pairs afterwards.
 */
package com.calrevia.sdkbase.define;

import java.util.HashMap;
import java.util.Map;

/**
 * The outcome of a log-in: a failure with its message, or the account of a success.
 */
public class LoginDataEntity {
    private final CalreviaListener.ResultDefine result;
    /**
     * Defaults to empty text, so a failure entity returns "" from the account getters; a
     * constructor still stores any null that is passed to it.
     */
    private String message = "";
    private String openId = "";
    private String token = "";
    private String nickName = "";
    private String email = "";
    private final Map<String, String> extInfo = new HashMap<>();

    public LoginDataEntity(CalreviaListener.ResultDefine result, String message) {
        this.result = result;
        this.message = message;
    }

    public LoginDataEntity(String openId, String token, String nickName, String email) {
        this.result = CalreviaListener.ResultDefine.SUCCESS;
        this.openId = openId;
        this.token = token;
        this.nickName = nickName;
        this.email = email;
    }

    /**
     * A repeated key replaces its earlier value.
     */
    public void addExtInfo(String key, String value) {
        extInfo.put(key, value);
    }

    public CalreviaListener.ResultDefine getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public String getOpenId() {
        return openId;
    }

    public String getToken() {
        return token;
    }

    public String getNickName() {
        return nickName;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Returns the map itself, so changes made by a caller reach this entity.
     */
    public Map<String, String> getExtInfo() {
        return extInfo;
    }
}

// Stand-in for the Facebook SDK (see com.facebook.FacebookSdk): starts the log-in screen for a
// result; the account of a successful log-in becomes the current access token.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).registerCallback(CallbackManager.Impl.LOGIN_REQUEST_CODE,
                new CallbackManager.ResultCallback<LoginResult>(callback) {
                    @Override
                    protected LoginResult success(Intent data) throws Exception {
                        AccessToken accessToken = new AccessToken(new JSONObject(data.getStringExtra(FacebookActivity.EXTRA_ACCOUNT)));
                        AccessToken.setCurrentAccessToken(accessToken);
                        return new LoginResult(accessToken);
                    }
                });
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
        return this;
    }

    /**
     * The SDK throws a FacebookException here for publish or manage permissions; this stub passes
     * any permission name through unchecked.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookActivity.class)
                .putExtra("login_behavior", loginBehavior.name())
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, CallbackManager.Impl.LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        // The SDK's logOut also clears the current profile; this stub clears only the access
        // token.
        AccessToken.setCurrentAccessToken(null);
    }
}

/*
 * Connects a game-facing command interface to the Facebook Android SDK for login, logout, profile
 * and friend queries, and photo, link and video sharing. Commands arrive as type strings through
 * sendStringData and sendBytesData. Each of these first runs registerCallback so that a shared
 * CallbackManager and ShareDialog exist, then dispatches on the type. A successful login chains
 * into a Graph "me" request, and its result, like login cancel and error, goes out through
 * joyCallback.loginCallback; share results go to shareCallback and friend lists to
 * friendListCallback. The host must forward activity results to onActivityResult, or the login and
 * share callbacks never fire.
 */
package com.calrevia.platform.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.calrevia.sdkbase.define.AbstractActivity;
import com.calrevia.sdkbase.define.CalreviaListener;
import com.calrevia.sdkbase.define.LoginDataEntity;
import com.calrevia.sdkbase.lang.LanguageManager;
import com.calrevia.sdkbase.util.DevicesUtils;
import com.calrevia.sdkbase.util.JoyLogger;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookSDK extends AbstractActivity {

    /**
     * These strings are the command types matched with equals in sendStringData and sendBytesData,
     * and they are also added to functionList by onActivityCreate.
     */
    private static final String LOGIN = "fb_login";
    private static final String LOGOUT = "fb_logout";
    private static final String BYTES_SHARE_IMG = "fb_share_img";
    private static final String QUERY_MY_INFO = "fb_query_myinfo";
    private static final String QUERY_FRIEND_LIST= "fb_query_friend_list";
    private static final String SHARE_LINK= "fb_share_link";
    private static final String SHARE_VEDIO= "fb_share_vedio";
    /**
     * Created once in registerCallback and shared by the LoginManager and ShareDialog
     * registrations; onActivityResult feeds results into it.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;

    /**
     * Guards registerCallback so repeated commands do not create a second CallbackManager or
     * register the login and share callbacks twice.
     */
    private boolean isRegisterCallback = false;
    /**
     * Packages accepted as Custom Tabs providers by getChromePackage; browser-based login is
     * offered only when one of them is found.
     */
    private static final String[] CHROME_PACKAGES = {
            "com.android.chrome",
            "com.chrome.beta",
            "com.chrome.dev"
    };

    /**
     * The context is cast to Activity, so it must be one. If the Facebook SDK is not yet
     * initialized here, registration is retried by every later send call.
     */
    @Override
    public void onActivityCreate(Context context) {
        writeLog("onActivityCreate");
        functionList.add(LOGIN);
        functionList.add(LOGOUT);
        functionList.add(BYTES_SHARE_IMG);
        functionList.add(QUERY_MY_INFO);
        functionList.add(QUERY_FRIEND_LIST);
        functionList.add(SHARE_LINK);
        functionList.add(SHARE_VEDIO);

        registerCallback((Activity) context);


    }

    private void registerCallback(final Activity activity){
        // Returning here leaves callbackManager and shareDialog null and isRegisterCallback false,
        // so the next call tries again.
        if(!FacebookSdk.isInitialized()){
            JoyLogger.e(FacebookSDK.class,"FacebookSdk is not Initialized");
            return;
        }
        if(isRegisterCallback){
            JoyLogger.i(FacebookSDK.class,"already registerCallback.");
            return;
        }
        JoyLogger.i(FacebookSdk.class,"FacebookSdk isInitialized, registerCallback now");
        callbackManager = CallbackManager.Factory.create();
        // A successful login does not report to the caller directly; it chains into getMyInfo,
        // which delivers the final loginCallback with profile data or an error.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        writeLog("login successful，"+ " getMyInfo now ："  );
                        getMyInfo();
                    }

                    @Override
                    public void onCancel() {
                        writeLog("login cancel") ;
                        LoginDataEntity loginDataEntity =  new LoginDataEntity(CalreviaListener.ResultDefine.CANCER, "");
                        joyCallback.loginCallback(loginDataEntity);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        writeError("login ERROR，"+" message:"+exception.getMessage()) ;
                        LoginDataEntity loginDataEntity =  new LoginDataEntity(CalreviaListener.ResultDefine.ERROR, exception.getMessage());
                        joyCallback.loginCallback(loginDataEntity);
                    }
                });



        // The dialog is bound to the activity passed on the first successful registration; because
        // of the guard above, later commands from another activity still show it through this
        // first one.
        shareDialog = new ShareDialog(activity);

        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                writeLog("share successful") ;
                joyCallback.shareCallback(CalreviaListener.ResultDefine.SUCCESS, "");
            }

            @Override
            public void onCancel() {
                writeLog("share cancel") ;
                joyCallback.shareCallback(CalreviaListener.ResultDefine.CANCER, "");
            }

            @Override
            public void onError(FacebookException error) {
                writeError("share error." + "message:" + error.getMessage()) ;
                joyCallback.shareCallback(CalreviaListener.ResultDefine.ERROR, error.getMessage());

            }
        });
        // Set only after both registrations, so later calls stop at the guard above.
        isRegisterCallback = true;
    }

    /**
     * 初始化SDK
     * @param data
     * @param funcListener
     */
    @Override
    public void init(String data,CalreviaListener.SDKFuncListener funcListener) {
        super.init(data, funcListener);
        writeLog("init data:"+data);
    }


    /**
     * 发送data数据
     * @param activity
     * @param type
     * @param data
     */
    @Override
    public void sendBytesData(Activity activity, String type, byte[] data) {
        // As in sendStringData, registers here when the Facebook SDK finished initializing after
        // onActivityCreate.
        registerCallback(activity);
        // type must be non-null because equals is called on it.
        if(type.equals(BYTES_SHARE_IMG)){
            writeLog("start fb_bytes_share_img") ;

            // data must be non-null since its length is read; decodeByteArray yields null when the
            // bytes are not a decodable image.
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(bitmap)
                    .build();
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();
            // shareDialog is created in registerCallback, called above.
            shareDialog.show(content);
        }
        else{
            writeError("sendBytesData type："+ type+ "is not defined") ;
        }


    }

    /**
     * 发送字符串
     * @param activity
     * @param type
     * @param data
     */
    @Override
    public void sendStringData(Activity activity, String type, String data) {
        registerCallback(activity);
        if(type.equals(LOGIN)){
            writeLog("start login") ;
            // Login starts only when the native Facebook app or a listed Custom Tabs provider is
            // present. Otherwise FACEBOOK_NEED_INSTALL_APP goes back with a localized message and
            // no login is attempted.
            if(DevicesUtils.checkApkExist(activity,"com.facebook.katana") || isCustomTabsAllowed(activity)){
                // NATIVE_WITH_FALLBACK tries the native app first and falls back to another login
                // flow when it is not usable.
                LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
                // The email permission is requested because getMyInfo asks for the email field.
                LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
            }
            else{
                String message  = LanguageManager.getInstance().fbAppNotInstall();
                LoginDataEntity loginDataEntity =  new LoginDataEntity(CalreviaListener.ResultDefine.FACEBOOK_NEED_INSTALL_APP, message);
                joyCallback.loginCallback(loginDataEntity);
            }

        }
        else if (type.equals(LOGOUT)) {
            writeLog("start logout") ;
            // Logout reports no result to the caller; a failure is only logged.
            try {
                LoginManager.getInstance().logOut();
            }
            catch (Exception e) {
                JoyLogger.e(FacebookSDK.class,"logout", e);
            }
        }
        else if (type.equals(QUERY_MY_INFO)) {
            // The profile result arrives through loginCallback, the same path as a fresh login,
            // not through a separate callback.
            getMyInfo();
        }
        else if (type.equals(QUERY_FRIEND_LIST)) {
            getFriendList();
        }
        else if(type.equals(SHARE_LINK)){
            // For SHARE_LINK data is the URL, and for SHARE_VEDIO it is the video URI string; the
            // other string commands ignore data.
            shareLink(data);
        }
        else if(type.equals(SHARE_VEDIO)){
            shareVedio(data);
        }
        else{
            writeError("sendStringData type："+ type+ "is not defined") ;
        }
    }

    /**
     * Uri.parse accepts any string without validation; the outcome comes back through the share
     * callback registered in registerCallback.
     */
    private void shareLink(String link){
        ShareLinkContent content = new ShareLinkContent.Builder()

                .setContentUrl(Uri.parse(link))

                .build();
        shareDialog.show(content);
    }
    /**
     * The path is parsed as a Uri and used as the video's local URL, so the string is passed
     * through as given, with or without a scheme.
     */
    private void shareVedio(String path){

        Uri videoFileUri = Uri.parse(path);


        ShareVideo video = new ShareVideo.Builder()
                .setLocalUrl(videoFileUri)
                .build();
        ShareVideoContent content = new ShareVideoContent.Builder()
                .setVideo(video)
                .build();
        shareDialog.show(content);
    }

    @Override
    public String getSDKConfig(String type, String data) {
        writeError("getSDKConfig type："+ type+ "is not defined") ;
        return null;
    }

    /**
     * Asks asynchronously for id, name and email with the current token. On success the open id
     * and token come from the token itself and the nickname and email from the JSON. optString
     * returns an empty string for a missing field, so a profile without email yields an empty
     * email rather than an error.
     */
    private void getMyInfo() {
        writeLog("start getMyInfo") ;
        // Captured once so the id and token reported match the token used for the request.
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {

                        if(response.getError()==null &&object!=null && accessToken!=null) {
                            // 玩家ID
                            String openId = accessToken.getUserId();
                            String token = accessToken.getToken();

                            String nickName = object.optString("name");
                            String email = object.optString("email");

                            LoginDataEntity loginDataEntity =  new LoginDataEntity(openId, token, nickName, email);
                           joyCallback.loginCallback(loginDataEntity);
                        }
                        else{
                            // This branch is also taken when the response has no error but object
                            // or accessToken is null; the message is then empty.
                            String error = response.getError() == null ? "" : response.getError().getErrorMessage();
                            JoyLogger.e(FacebookSDK.class,"get myInfo error:" + error);
                            LoginDataEntity loginDataEntity =  new LoginDataEntity(CalreviaListener.ResultDefine.ERROR, error);
                           joyCallback.loginCallback(loginDataEntity);
                        }

                    }
                });
        Bundle parameters = new Bundle();

        // Only these three fields are requested; name and email are read from the reply.
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Builds a JSON array string of objects holding openId and nickName copied from each entry's
     * id and name. For example, a data array of {"id":"1","name":"A"} becomes
     * [{"openId":"1","nickName":"A"}].
     */
    private void getFriendList(){
        writeLog("start getFriendList") ;
        // The current access token serves for the request and for the user id in the path
        // "/<userId>/friends"; with no user logged in, ERROR is reported at once.
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            joyCallback.friendListCallback(CalreviaListener.ResultDefine.ERROR, "No access token");
            return;
        }
        GraphRequest graphRequest = GraphRequest.newGraphPathRequest(accessToken, "/" + accessToken.getUserId() + "/friends",
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse graphResponse) {
                        try {
                            writeLog("fb_get_friend_list graphResponse:" + graphResponse.toString());
                            // A failed request has no JSON object; its error goes to the caller.
                            if (graphResponse.getJSONObject() == null) {
                                joyCallback.friendListCallback(CalreviaListener.ResultDefine.ERROR, graphResponse.getError() == null ? "" : graphResponse.getError().getErrorMessage());
                                return;
                            }
                            // getJSONArray throws JSONException when "data" is absent, and jo.get
                            // throws when an entry lacks id or name; either case ends in the catch
                            // below, so one malformed entry fails the whole list.
                            JSONArray array = graphResponse.getJSONObject().getJSONArray("data");
                            JSONArray friendListData = new JSONArray();
                            // Only the "data" array of this single response is read.
                            for(int i=0;i<array.length();i++){
                                JSONObject jo = array.getJSONObject(i);
                                JSONObject friendData = new JSONObject();
                                friendData.put("openId", jo.get("id"));
                                friendData.put("nickName", jo.get("name"));

                                friendListData.put(friendData);
                            }
                            joyCallback.friendListCallback(CalreviaListener.ResultDefine.SUCCESS, friendListData.toString());

                        }
                        catch (JSONException e) {
                            // JSON errors are logged and reported to the caller as ERROR.
                            writeError("getFriendList error:" + e) ;
                            joyCallback.friendListCallback(CalreviaListener.ResultDefine.ERROR, e.getMessage());
                        }

                    }
                });


        graphRequest.executeAsync();
    }
    /**
     * True when getChromePackage finds any listed Custom Tabs provider.
     */
    private boolean isCustomTabsAllowed(Activity activity) {
        return getChromePackage(activity) != null;
    }
    /**
     * Queries the services that answer the Custom Tabs service action and returns the package of
     * the first one listed in CHROME_PACKAGES, in the order PackageManager returns them, or null
     * when none matches.
     */
    private String getChromePackage(Activity activity) {
        Intent serviceIntent = new Intent("android.support.customtabs.action.CustomTabsService");
        List<ResolveInfo> resolveInfos = activity.getPackageManager().queryIntentServices(serviceIntent, 0);

        if (resolveInfos != null) {
            // Built on each call from the array so the package names can be looked up with
            // contains.
            Set<String> packages = new HashSet<>(Arrays.asList(CHROME_PACKAGES));
            for (ResolveInfo resolveInfo : resolveInfos) {
                ServiceInfo serviceInfo = resolveInfo.serviceInfo;
                // An entry with a null serviceInfo is skipped.
                if (serviceInfo != null && packages.contains(serviceInfo.packageName)) {
                    return serviceInfo.packageName;
                }

            }
        }

        return null;
    }

    /**
     * The host activity must forward its results here; without this the Facebook login and share
     * dialogs never deliver their results to the callbacks.
     */
    @Override
    public void onActivityResult(Activity activity,int requestCode, int resultCode, Intent data) {
        writeLog("onActivityResult requestCode："+ requestCode +" resultCode:"+resultCode);
        // callbackManager stays null when the Facebook SDK was not initialized
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}

/*
 * Connects the Calrevia SDK base to Discord for OAuth login and server-invite sharing. init
 * registers the three function names, onActivityCreate reads the client id and redirect URL from
 * metadata, and sendStringData stores the requested type in funcType before dispatching. Login and
 * share open a page through the WebManager singleton with this object as its listener. The
 * listener callbacks catch the OAuth redirect, or on close either report a cancelled login or,
 * after sharing, ask the backend whether the user joined the guild. Guild checks make their HTTP
 * request on a new thread and post the result back through a handler.
 */
package com.calrevia.sdk.discord;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.calrevia.sdk.WebManager;
import com.calrevia.sdkbase.Calrevia;
import com.calrevia.sdkbase.CalreviaConf;
import com.calrevia.sdkbase.define.AbstractSDKBase;
import com.calrevia.sdkbase.define.HttpDataEntity;
import com.calrevia.sdkbase.define.CalreviaListener;
import com.calrevia.sdkbase.define.LoginDataEntity;
import com.calrevia.sdkbase.util.JoyLogger;
import com.calrevia.sdkbase.util.JoyToastUtils;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscordSDK extends AbstractSDKBase implements WebManager.WebViewListener {

    private static final String LOGIN = "discord_login";
    private static final String SHARE = "discord_share";
    private static final String GUILD_CHECK = "discord_guild_check";

    private static final String CLIENT_ID = "Calrevia.DiscordClientID";
    private static final String REDIRECT_URL = "Calrevia.DiscordRedirectUrl";
    private String clientID = "";
    private String redirectUrl;
    /**
     * Type of the last sendStringData request; onClose reads it to choose between the login-cancel
     * and guild-check paths.
     */
    private String funcType = "";
    /**
     * Set by share from its JSON so the guild can be checked once the invite page closes.
     */
    private String guildId = "";

    @Override
    public void init(String version, CalreviaListener.SDKFuncListener listener) {
        super.init(version, listener);
        writeLog("init");
        functionList.add(LOGIN);
        functionList.add(SHARE);
        functionList.add(GUILD_CHECK);
    }

    @Override
    public void onActivityCreate(Context context) {
        // Every "dc" substring is removed from the metadata value, so "dc123" becomes "123".
        clientID = CalreviaConf.getInstance().getMetaInfo(CLIENT_ID).replace("dc", "");
        redirectUrl = CalreviaConf.getInstance().getMetaInfo(REDIRECT_URL);
        writeLog("onActivityCreate clientID:" + clientID + " redirectUrl:" + redirectUrl);
    }

    @Override
    public void sendBytesData(Activity activity, final String funcType, final byte[] data) {
        // No function takes byte data, so every type is reported as undefined.
        writeError("sendBytesData type：" + funcType + "is not defined");
    }

    @Override
    public void sendStringData(Activity activity, final String funcType, String data) {
        this.funcType = funcType;
        switch (funcType) {
            case SHARE:
                share(activity, data);
                break;
            case LOGIN:
                login(activity);
                break;
            case GUILD_CHECK:
                checkGuild(data);
                break;
            default:
                writeError("sendStringData type：" + funcType + "is not defined");
                break;
        }
    }

    @Override
    public String getSDKConfig(String key, String defaultValue) {
        // Returns null for every key, including when a defaultValue is given.
        return null;
    }

    private void login(Activity activity) {
        writeLog("start login");
        // Only logs; the authorize URL is still built and loaded with the empty id.
        if (clientID == null || "".equals(clientID)) {
            writeError("client id is empty, please check your metadata for " + CLIENT_ID);
        }
        // 授权获取信息并执行回调
        // redirect_uri is URL-encoded here as in the login extras, so both name the same URL.
        String discordApi = "https://discord.com/api/oauth2/authorize?response_type=code&scope=identify%20email%20guilds"
                + "&client_id=" + clientID + "&redirect_uri=" + URLEncoder.encode(redirectUrl);
        // The listener must be set before load so this page's URL and close events reach
        // onOverrideUrlLoading and onClose.
        WebManager.getInstance().setListener(this);
        WebManager.getInstance().load(activity, discordApi);
    }

    @Override
    public boolean onOverrideUrlLoading(WebView view, String url) {
        JoyLogger.i(DiscordSDK.class, "onOverrideUrlLoading url:" + url);
        if (url == null) return false;
        // Any URL containing the redirect URL followed by "?" counts as the OAuth return; it is
        // handled here and true is returned, while other URLs return false.
        if (url.contains(redirectUrl + "?")) {
            handelRedirectUri(url);
            return true;
        }
        return false;
    }

    /**
     * 打开discord邀请链接，关闭后检查是否已加入服务器
     *
     * @param activity 当前activity
     * @param data     包含inviteUrl与guildId的json
     */
    private void share(Activity activity, String data) {
        writeLog("start sharing , data:" + data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            String inviteUrl = jsonObject.getString("inviteUrl");
            guildId = jsonObject.getString("guildId");
            WebManager.getInstance().setListener(this);
            // Closing this page leads onClose to call checkGuild with the stored guildId.
            WebManager.getInstance().loadPortrait(activity, inviteUrl);
        } catch (JSONException e) {
            String error = e.getMessage();
            JoyLogger.e(DiscordSDK.class, "share error:" + error);
            // Called directly on the calling thread, unlike guild-check results, which are posted
            // through a handler.
            joyCallback.shareCallback(CalreviaListener.ResultDefine.ERROR, e.getMessage());
        }
    }

    private void shareImg(Activity activity, byte[] imgBytes) {
    }

    /**
     * 授权回调处理函数
     *
     * @param url 回调地址，成功时包含code字段
     */
    private void handelRedirectUri(String url) {
        if (url.contains("code=")) {
            String[] substrings = url.split("code=");
            String code = substrings[1];
            // The code fills both of the first two constructor arguments.
            LoginDataEntity loginDataEntity = new LoginDataEntity(code, code, "", "");
            String encodeUrl = URLEncoder.encode(redirectUrl);
            loginDataEntity.addExtInfo("redirect_url", encodeUrl);
            joyCallback.loginCallback(loginDataEntity);
        } else {
            LoginDataEntity loginDataEntity = new LoginDataEntity(CalreviaListener.ResultDefine.ERROR, "");
            joyCallback.loginCallback(loginDataEntity);
        }
        funcType = "";
    }

    @Override
    public void onClose(boolean onLogin) {
        JoyLogger.i(DiscordSDK.class, "onClose:" + onLogin);
        // Closing during login reports CANCER; once the redirect handler has sent its result it
        // clears funcType, so a later close reports nothing more.
        if (onLogin && funcType.equals(LOGIN)) {
            LoginDataEntity loginDataEntity = new LoginDataEntity(CalreviaListener.ResultDefine.CANCER, "");
            joyCallback.loginCallback(loginDataEntity);
        } else if (funcType.equals(SHARE)) {
            checkGuild(guildId);
        }
    }

    private void checkGuild(String guildId) {
        // Calrevia.doGet performs the request on this worker thread, so the caller returns before
        // the result is known.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder builder = new StringBuilder(CalreviaConf.getInstance().getUrlDefine().guildInfoUrl());
                builder.append("?guild_id=");
                // The query is guildInfoUrl?guild_id=<id>&bundle_id=<package name>.
                builder.append(guildId).append("&bundle_id=").append(CalreviaConf.getInstance().getPackageName());
                HttpDataEntity dataEntity = new HttpDataEntity(Calrevia.doGet(builder.toString()));
                if (dataEntity.getCode() == 200) {
                    try {
                        JSONObject object = new JSONObject(dataEntity.getData());
                        // A 200 reply whose JSON "join" flag is true is the only success; false, a
                        // parse error or another status code report ERROR.
                        if (object.getBoolean("join")) {
                            shareCallback(CalreviaListener.ResultDefine.SUCCESS, "");
                        } else {
                            shareCallback(CalreviaListener.ResultDefine.ERROR, "");
                        }
                    } catch (JSONException e) {
                        String error = e.getMessage();
                        JoyLogger.e(DiscordSDK.class, "share callback:" + error);
                        shareCallback(CalreviaListener.ResultDefine.ERROR, e.getMessage());
                    }
                } else {
                    shareCallback(CalreviaListener.ResultDefine.ERROR, dataEntity.getMessage());
                }
            }
        });
        thread.start();
    }

    private void shareCallback(CalreviaListener.ResultDefine resultDefine, String message) {
        // The callback runs on the thread of JoyToastUtils.handler, not on the worker thread that
        // produced the result.
        JoyToastUtils.handler.post(new Runnable() {
            @Override
            public void run() {
                joyCallback.shareCallback(resultDefine, message);
            }
        });
    }
}

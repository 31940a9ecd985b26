package com.calrevia.sdkbase.define;

public class CalreviaListener {

    public enum ResultDefine {
        SUCCESS,
        ERROR,
        CANCER,
        FACEBOOK_NEED_INSTALL_APP
    }

    /**
     * The game's side of a plug-in: each result of a request comes back here.
     */
    public interface SDKFuncListener {
        /**
         * Called on success and on failure alike; getResult tells which.
         */
        void loginCallback(LoginDataEntity loginDataEntity);

        void shareCallback(ResultDefine resultDefine, String message);

        /**
         * The friend list as a JSON array of {"openId", "nickName"}.
         */
        void friendListCallback(ResultDefine resultDefine, String friendList);
    }
}

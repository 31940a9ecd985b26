package com.calrevia;

import com.calrevia.sdkbase.define.CalreviaListener;
import com.calrevia.sdkbase.define.LoginDataEntity;

import java.util.ArrayList;
import java.util.List;

/** The game's listener: keeps each result as one line of text. */
public class RecordingListener implements CalreviaListener.SDKFuncListener {
    public final List<String> results = new ArrayList<>();

    @Override
    public void loginCallback(LoginDataEntity data) {
        results.add("login " + data.getResult() + " " + data.getMessage() + "|" + data.getOpenId() + "|"
                + data.getToken() + "|" + data.getNickName() + "|" + data.getEmail() + "|" + data.getExtInfo());
    }

    @Override
    public void shareCallback(CalreviaListener.ResultDefine resultDefine, String message) {
        // The enum name prints as is. An empty message leaves a trailing space, as in "share
        // SUCCESS ".
        results.add("share " + resultDefine + " " + message);
    }

    @Override
    public void friendListCallback(CalreviaListener.ResultDefine resultDefine, String friendList) {
        results.add("friends " + resultDefine + " " + friendList);
    }
}

package com.calrevia.sdkbase.define;

import android.app.Activity;
import android.content.Context;

import com.calrevia.sdkbase.util.JoyLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every plug-in: the game calls init, then onActivityCreate, then sends its requests;
 * results come back on the listener that init was given.
 */
public abstract class AbstractSDKBase {

    /**
     * The request types this plug-in handles, added in its set-up.
     */
    protected List<String> functionList = new ArrayList<>();

    /**
     * Set only by init.
     */
    protected CalreviaListener.SDKFuncListener joyCallback;

    /**
     * A subclass that overrides this must call super, or joyCallback stays null.
     */
    public void init(String data, CalreviaListener.SDKFuncListener funcListener) {
        joyCallback = funcListener;
    }

    public abstract void onActivityCreate(Context context);

    public abstract void sendBytesData(Activity activity, String type, byte[] data);

    public abstract void sendStringData(Activity activity, String type, String data);

    public abstract String getSDKConfig(String type, String data);

    /**
     * Logged under the subclass's simple name, not AbstractSDKBase.
     */
    protected void writeLog(String message) {
        JoyLogger.i(getClass(), message);
    }

    protected void writeError(String message) {
        JoyLogger.e(getClass(), message);
    }
}

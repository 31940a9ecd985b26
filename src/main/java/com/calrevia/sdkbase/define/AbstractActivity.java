package com.calrevia.sdkbase.define;

import android.app.Activity;
import android.content.Intent;

/**
 * A plug-in that needs the results of the activities it starts; the game forwards its Activity's
 * onActivityResult here.
 */
public abstract class AbstractActivity extends AbstractSDKBase {

    /**
     * data may be null, as it may be in the Activity's own callback.
     */
    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}

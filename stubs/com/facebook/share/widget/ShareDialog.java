// Stand-in for the Facebook SDK (see com.facebook.FacebookSdk): starts the share screen for a
// result, which comes back through the registered callback.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        ((CallbackManager.Impl) callbackManager).registerCallback(CallbackManager.Impl.SHARE_REQUEST_CODE,
                new CallbackManager.ResultCallback<Sharer.Result>(callback) {
                    @Override
                    protected Sharer.Result success(Intent data) {
                        return new Sharer.Result();
                    }
                });
    }

    public void show(ShareContent content) {
        // Only the content's class name is sent; the link, photos or video never reach the share
        // screen.
        Intent intent = new Intent(activity, FacebookActivity.class).putExtra("share", content.getClass().getSimpleName());
        activity.startActivityForResult(intent, CallbackManager.Impl.SHARE_REQUEST_CODE);
    }
}

// Stand-in for the Facebook SDK (see FacebookSdk): hands the result of a log-in or share screen
// to the callback registered for its request code.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    /**
     * Turns a screen's result into a callback: an error in the data is an error, a result other
     * than RESULT_OK a cancel, otherwise a success built from the data.
     */
    abstract class ResultCallback<RESULT> {
        private final FacebookCallback<RESULT> callback;

        protected ResultCallback(FacebookCallback<RESULT> callback) {
            this.callback = callback;
        }

        protected abstract RESULT success(Intent data) throws Exception;

        void deliver(int resultCode, Intent data) {
            String error = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_ERROR);
            if (error != null) {
                callback.onError(new FacebookException(error));
            } else if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
            } else {
                RESULT result;
                try {
                    result = success(data);
                } catch (Exception e) {
                    callback.onError(new FacebookException(e.getMessage()));
                    return;
                }
                callback.onSuccess(result);
            }
        }
    }

    class Impl implements CallbackManager {
        public static final int LOGIN_REQUEST_CODE = 0xFB01;
        public static final int SHARE_REQUEST_CODE = 0xFB02;
        private final Map<Integer, ResultCallback<?>> callbacks = new HashMap<>();

        public void registerCallback(int requestCode, ResultCallback<?> callback) {
            callbacks.put(requestCode, callback);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            ResultCallback<?> callback = callbacks.get(requestCode);
            if (callback == null) {
                return false;
            }
            callback.deliver(resultCode, data);
            return true;
        }
    }
}

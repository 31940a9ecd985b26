// Stand-in for the Facebook SDK's log-in and share screen, which is not rebuilt here. It is started
// for a result; the player's answer comes back to the caller's onActivityResult: RESULT_OK with the
// account (EXTRA_ACCOUNT: {"id", "token", "name", "email", "friends": [{"id", "name"}]}) after a
// log-in, RESULT_CANCELED when the player leaves, or EXTRA_ERROR with the error's message.
package com.facebook;

import android.app.Activity;

public class FacebookActivity extends Activity {
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_ERROR = "error";
}

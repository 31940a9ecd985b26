// Stand-in for the Facebook SDK (see com.facebook.FacebookSdk): how the log-in screen signs in.
package com.facebook.login;

/**
 * The SDK's enum has more values.
 */
public enum LoginBehavior {
    NATIVE_WITH_FALLBACK
}

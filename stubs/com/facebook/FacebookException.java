// Stand-in for the Facebook SDK (see FacebookSdk): an error of a log-in, share or request.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}

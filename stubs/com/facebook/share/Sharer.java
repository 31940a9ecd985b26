// Stand-in for the Facebook SDK (see com.facebook.FacebookSdk): a share's outcome.
package com.facebook.share;

public interface Sharer {
    /**
     * The SDK's Result also carries a post id.
     */
    class Result {
    }
}

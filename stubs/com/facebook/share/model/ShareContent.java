// Stand-in for the Facebook SDK (see com.facebook.FacebookSdk): what a share dialog shares.
package com.facebook.share.model;

public abstract class ShareContent {
}

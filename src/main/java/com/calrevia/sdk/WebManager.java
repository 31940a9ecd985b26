package com.calrevia.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web page in a WebView over the activity. Each URL the page navigates to goes to the
 * listener first; one that the listener handles closes the page.
 */
public class WebManager {
    private static final WebManager instance = new WebManager();
    private WebViewListener listener;

    public interface WebViewListener {
        /**
         * @return true when the URL is handled, which closes the page
         */
        boolean onOverrideUrlLoading(WebView view, String url);

        /**
         * The user closed the page; onLogin is true when it was the login page.
         */
        void onClose(boolean onLogin);
    }

    public static WebManager getInstance() {
        return instance;
    }

    public void setListener(WebViewListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the login page.
     */
    public void load(Activity activity, String url) {
        show(activity, url, true);
    }

    /**
     * Shows the page in portrait, then gives the activity its orientation back.
     */
    public void loadPortrait(final Activity activity, String url) {
        // Read before portrait is forced, so the dismiss listener can put it back.
        final int orientation = activity.getRequestedOrientation();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Dialog dialog = show(activity, url, false);
        // Dismiss follows both a handled URL and a cancel, so the orientation is restored either
        // way.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                activity.setRequestedOrientation(orientation);
            }
        });
    }

    private Dialog show(Activity activity, String url, final boolean onLogin) {
        // setListener must come before the page opens. The page keeps the listener that was set at
        // that moment, so a later setListener does not change where its events go.
        final WebViewListener pageListener = listener;
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A handled URL closes the page and is not loaded. Returning false lets the
                // WebView load it itself.
                if (pageListener.onOverrideUrlLoading(view, url)) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        dialog.setContentView(webView);
        // Only a cancel, such as the back key, reaches onClose. The dismiss after a handled URL
        // does not.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                pageListener.onClose(onLogin);
            }
        });
        webView.loadUrl(url);
        dialog.show();
        return dialog;
    }
}

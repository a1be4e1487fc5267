/*
 * Validates the URL and the current Activity, then builds a full-screen Dialog holding a
 * JavaScript-enabled WebView and reports its life through UIView.UIViewListener. A shared
 * one-element failed flag links the WebViewClient's error handling to the dismiss listener, so a
 * load failure ends with onFailed alone.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.uiview.v2.promotion.PromotionDeepLinkManager;

/**
 * A web page in a full-screen dialog. The listener hears onOpened when the dialog shows, onClosed
 * when it closes, onFailed when the page cannot be shown (and then no onClosed), and onRewarded on
 * the SDK's reward deep link (scheme://nmwebview/reward).
 */
public class CommonWebView {
    private static final String TAG = "CommonWebView";

    public static void show(final String url, final UIView.UIViewListener listener) {
        final Activity activity = ActivityManager.getInstance().getActivity();
        Uri uri = TextUtils.isEmpty(url) ? null : Uri.parse(url);
        // Any of these fails at once, before a dialog exists, so onOpened is never sent: no
        // current Activity, a finishing one, an empty URL, or a scheme other than http or https,
        // compared case-insensitively.
        if (activity == null || activity.isFinishing() || uri == null
                || !("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))) {
            Log.e(TAG, "cannot show " + url);
            listener.onFailed();
            return;
        }

        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // An array so that the anonymous client and the lambdas can all set and read it.
        final boolean[] failed = {false};
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri link = request.getUrl();
                // Every link of the SDK's scheme is kept out of the WebView by returning true.
                // Only host nmwebview with path /reward also calls onRewarded; other links of that
                // scheme are dropped, and links of other schemes load normally.
                if (link.getScheme() != null && link.getScheme().equalsIgnoreCase(PromotionDeepLinkManager.getScheme())) {
                    if ("nmwebview".equalsIgnoreCase(link.getHost()) && "/reward".equals(link.getPath())) {
                        listener.onRewarded();
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame() && !failed[0]) {
                    Log.e(TAG, "page error " + error.getErrorCode() + " " + request.getUrl());
                    // Set before dismiss, because dismiss runs the dismiss listener, which would
                    // otherwise also send onClosed. The flag also keeps a second main-frame error
                    // from sending onFailed again.
                    failed[0] = true;
                    dialog.dismiss();
                    listener.onFailed();
                }
            }
        });
        dialog.setContentView(webView);
        dialog.setOnShowListener(d -> listener.onOpened());
        dialog.setOnDismissListener(d -> {
            if (!failed[0]) listener.onClosed();
        });
        webView.loadUrl(url);
        dialog.show();
    }
}

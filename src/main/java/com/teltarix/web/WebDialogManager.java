/*
 * Opens a full-screen dialog whose WebView follows links inside itself. When the dialog is
 * dismissed, it reports the page the view last showed as a success result.
 */
package com.teltarix.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teltarix.KGResult;
import com.teltarix.KGResultCallback;

/**
 * Shows a web page in a dialog; when the dialog closes the callback gets the URL it was showing.
 */
public class WebDialogManager {
    public static void show(Activity activity, final String url, final KGResultCallback<String> callback) {
        final WebView webView = new WebView(activity);
        // Without a WebViewClient, link taps would be handed to another app instead of loading in
        // this view.
        webView.setWebViewClient(new WebViewClient());

        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(webView);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // getUrl is null when nothing has loaded yet, so the requested URL is reported
                // instead; this callback only ever receives a success.
                String shown = webView.getUrl() != null ? webView.getUrl() : url;
                if (callback != null) {
                    callback.onResult(KGResult.getSuccessResult(shown));
                }
            }
        });
        webView.loadUrl(url);
        dialog.show();
    }
}

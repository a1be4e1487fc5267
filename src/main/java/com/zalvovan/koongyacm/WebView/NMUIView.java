/*
 * Opens notice views and external links on request, running each through a lambda handed to
 * AppActivity.threadsafe_C2J. showNoticeView maps a numeric code to a Notice location and shows it
 * with a listener that only logs its open, close, reward and failure events. UrlLink passes a URL
 * to whichever app handles ACTION_VIEW.
 */
package com.zalvovan.koongyacm.WebView;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.zalvovan.UIView;
import com.zalvovan.koongyacm.AppActivity;
import com.zalvovan.uiview.Notice;

public class NMUIView {

    private static final String LOGTAG = "CM_WEBVIEW";

    public static void showNoticeView(final int input) {
        AppActivity.threadsafe_C2J(() -> {
            // any other value is passed through as the location itself
            int location = input;

            // Code 1 becomes Notice.INTRO and code 2 becomes Notice.INGAME, while an input of 7
            // reaches UIView.show as location 7 unchanged.
            switch (input) {
                case 1 :
                    location = Notice.INTRO;
                    break;
                case 2 :
                    location = Notice.INGAME;
                    break;
            }

            // This logs the code that was passed in, not the Notice constant that is actually
            // shown.
            Log.d(LOGTAG, "location number" + input);

            UIView.show(location, new UIView.UIViewListener() {

                        @Override
                        public void onOpened() {
                            // SDK 클라이언트 정책에 의해 해당 뷰(공지사항 URL)가 열리면 호출
                            Log.d(LOGTAG, "onOpened called");
                        }

                        @Override
                        public void onClosed() {
                            // SDK 클라이언트 정책에 의해 해당 뷰(공지사항 URL)가 닫히면 호출
                            Log.d(LOGTAG, "onClosed called");
                        }

                        @Override
                        public void onRewarded() {
                            Log.d(LOGTAG, "onRewarded called");
                        }

                        @Override
                        public void onFailed() {
                            // SDK 클라이언트 정책에 의해 해당 뷰(공지사항 URL)가 열기에 실패하면 호출
                            Log.d(LOGTAG, "onFailed called");
                        }
                    });
        });
    }

    public static void UrlLink(String inputUrl) {
        AppActivity.threadsafe_C2J(() -> {
            // If no installed app can handle the parsed URI, startActivity throws
            // ActivityNotFoundException inside the posted block. The intent gets no extra flags
            // and is started from the AppActivity instance.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(inputUrl));
            AppActivity.getInstance().startActivity(intent);
        });
    }

}

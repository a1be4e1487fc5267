// Stand-in for the Kakao game shop's payment list page (not served by any registry): shows the page's
// URL (the intent's data) and fetches nothing.
package com.kakao.gameshop.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class KakaoPaymentListActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView pageView = new TextView(this);
        pageView.setText(String.valueOf(getIntent().getData()));
        setContentView(pageView);
    }
}

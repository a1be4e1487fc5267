// Stand-in for the Kakao game shop's bank transfer result page (not served by any registry): no bank
// transfer is made here, so it closes at once.
package com.kakao.gameshop.sdk;

import android.app.Activity;
import android.os.Bundle;

public class ResultOfBankaActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

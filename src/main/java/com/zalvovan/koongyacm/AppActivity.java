package com.zalvovan.koongyacm;

import android.os.Bundle;
import android.widget.Toast;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's start. The C++ side calls the fragments' static req* methods; they run their SDK work
 * on the UI thread through threadsafe_C2J and report back through threadsafe_J2C on the GL thread.
 */
public class AppActivity extends Cocos2dxActivity {
    private static AppActivity instance = null;
    public static String m_strPlayerID = "";

    public static AppActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        SignFragment.getInstance(this);
        KakaoFragment.getInstance(this);
        PlatformFragment.getInstance(this);
    }

    public static void threadsafe_C2J(Runnable runnable) {
        instance.runOnUiThread(runnable);
    }

    public void threadsafe_J2C(Runnable runnable) {
        runOnGLThread(runnable);
    }

    public void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

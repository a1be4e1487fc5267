/*
 * The Cocos2d-x main activity. It stores itself in a static field and creates the game's helper
 * singletons when it starts, then passes Android callbacks on to them. Resume, pause and rotation
 * go to Promotion, permission results go by request code to three kept helpers, and activity
 * results go to PictureFragment. showToast lets any thread put up a short message.
 */
package com.zalvovan.koongyacm;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Toast;

import com.zalvovan.koongyacm.IAP.ZalvovanIAP;
import com.zalvovan.uiview.v2.Promotion;
import com.zalvovan.uiview.v2.promotion.PromotionDialog;

import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's start. The C++ side calls the fragments' static req* methods; they run their SDK work
 * on the UI thread through threadsafe_C2J and report back through threadsafe_J2C on the GL thread.
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * threadsafe_C2J calls through this field, so it needs onCreate to have run first; it is never
     * cleared.
     */
    private static AppActivity instance = null;
    public static String m_strPlayerID = "";

    private PictureFragment pictureFragment;
    private LbsFragment lbsFragment;
    private GVoiceFragment gVoiceFragment;

    public static AppActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the helpers are created, so static calls that reach the activity through it
        // work from here on.
        instance = this;
        ZalvovanIAP.getInstance(this);
        IronSourceFragment.getInstance(this);

        SignFragment.getInstance(this);
        KakaoFragment.getInstance(this);
        PlatformFragment.getInstance(this);

        new SttFragment(this, Locale.getDefault());
        // Only these three helpers are kept in fields, because permission results are later routed
        // to them.
        gVoiceFragment = GVoiceFragment.getInstance(this);
        lbsFragment = LbsFragment.getInstance(this);
        pictureFragment = PictureFragment.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hands Promotion the matching PromotionDialog method to apply for this lifecycle event.
        Promotion.getInstance().onActivityEvent(PromotionDialog::onResume);
    }

    @Override
    protected void onPause() {
        // Forwarded before super.onPause, mirroring onResume, which forwards after super.onResume.
        Promotion.getInstance().onActivityEvent(PromotionDialog::onPause);
        super.onPause();
    }

    /** A rotation keeps the activity (and its GL context); the open promotion popup lays itself out again. */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Promotion.getInstance().onActivityEvent(PromotionDialog::onConfigurationChanged);
    }

    @Override
    protected void onDestroy() {
        // ZalvovanIAP is told of the destruction before super.onDestroy runs.
        ZalvovanIAP.getInstance(this).onDestroy();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request codes 1 to 3 go to pictureFragment's album, playground and camera handlers, 4
        // goes to lbsFragment and 5 to gVoiceFragment's mic handler; any other code is ignored.
        switch (requestCode) {
            case 1: pictureFragment.onRequestAlbumPermissionsResult(requestCode, permissions, grantResults); break;
            case 2: pictureFragment.onRequestPlaygroundPermissionsResult(requestCode, permissions, grantResults); break;
            case 3: pictureFragment.onRequestCameraPermissionsResult(requestCode, permissions, grantResults); break;
            case 4: lbsFragment.onRequestPermissionsResult(requestCode, permissions, grantResults); break;
            case 5: gVoiceFragment.onRequestGVoiceMicPermissionsResult(requestCode, permissions, grantResults); break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to PictureFragment's static handler, whatever its request code.
        PictureFragment.onActivityResult(requestCode, resultCode, data);
    }

    public static void threadsafe_C2J(Runnable runnable) {
        // runOnUiThread runs the task at once when already on the UI thread, and otherwise posts
        // it there.
        instance.runOnUiThread(runnable);
    }

    public void threadsafe_J2C(Runnable runnable) {
        // Queues the runnable onto the Cocos2d-x GL renderer thread instead of running it on the
        // caller's thread.
        runOnGLThread(runnable);
    }

    public void showToast(final String message) {
        // Toasts must be shown from the UI thread, so this can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

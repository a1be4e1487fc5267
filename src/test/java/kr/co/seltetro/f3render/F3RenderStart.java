/*
 * Makes the calls the engine side would make on one run of F3RenderActivity and prints each result
 * instead of asserting it. It prints the calls recorded at startup along with the language,
 * network, APK path and files directory. It then sends a tap, opens the keyboard on the given
 * text, and loads the given URL into a new web view.
 */
package kr.co.seltetro.f3render;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import enginestub.NativeRecord;
import enginestub.ShadowF3Renderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts F3RenderActivity under Robolectric, makes the calls the engine's C++ side would make on
 * the input given by -Dtouch=x,y -Dtext=... -Durl=..., and prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class F3RenderStart {
    @Test
    public void start() throws Exception {
        // The touch property must be "x,y"; a value with no comma makes touch[1] throw
        // ArrayIndexOutOfBoundsException.
        String[] touch = System.getProperty("touch", "100,200").split(",");
        String text = System.getProperty("text", "hello");
        String url = System.getProperty("url", "https://example.com/");

        F3RenderActivity activity = Robolectric.buildActivity(F3RenderActivity.class).setup().get();
        F3GLSurfaceView view = (F3GLSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1);
        // The record is not cleared before this point, so it still holds what the activity told
        // the engine while starting up.
        System.out.println("engine told:   " + NativeRecord.calls());
        System.out.println("language:      " + F3RenderActivity.getF3RenderCurrentLanguage());
        System.out.println("network:       " + F3PlatformUtil.checkNetworkStatus());
        System.out.println("apk path:      " + F3PlatformUtil.getApkFilePath());
        System.out.println("files dir:     " + F3PlatformUtil.getInternalDir(false));

        NativeRecord.clear();
        float x = Float.parseFloat(touch[0]);
        float y = Float.parseFloat(touch[1]);
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point and time form a tap, with meta state 0.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // Waits for the end call so the printed list holds the whole tap.
        NativeRecord.await("F3Renderer.nativeTouchesEnd");
        System.out.println("tap reached:   " + NativeRecord.calls());

        TextView field = view.getTextField();
        ShadowF3Renderer.setContentText(text);
        F3GLSurfaceView.openIMEKeyboard();
        // The keyboard opens through the main looper, so the field only holds the text after
        // idling.
        shadowOf(Looper.getMainLooper()).idle();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        System.out.println("keyboard text: " + field.getText() + " (keyboard shown: " + shadowOf(imm).isSoftInputVisible() + ")");

        // create returns the key that indexes m_MapWebCtrl; the view is made on the main looper,
        // so idle runs before the map is read.
        int key = F3WebView.sharedInstance().create();
        F3WebView.sharedInstance().updateURL(url, key);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWebView web = shadowOf(F3WebView.sharedInstance().m_MapWebCtrl.get(key));
        System.out.println("web view " + key + ":    " + web.getLastLoadedUrl());
    }
}

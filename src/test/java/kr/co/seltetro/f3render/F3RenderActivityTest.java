package kr.co.seltetro.f3render;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import enginestub.NativeRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class F3RenderActivityTest {
    @Test
    public void backKeyReachesEngine() throws Exception {
        F3RenderActivity activity = Robolectric.buildActivity(F3RenderActivity.class).setup().get();
        NativeRecord.clear();
        activity.getWindow().getDecorView().findFocus();
        F3GLSurfaceView view = (F3GLSurfaceView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(KeyEvent.KEYCODE_BACK, NativeRecord.await("F3Renderer.nativeKeyDown").args.get(0));
    }
}

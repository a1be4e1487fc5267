// Stand-in for the engine's native renderer (F3Renderer's natives): records each call, and keeps
// the text that insert and delete calls build, which nativeGetContentText answers.
package enginestub;

import kr.co.seltetro.f3render.F3Renderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(F3Renderer.class)
public class ShadowF3Renderer {
    private static final StringBuilder contentText = new StringBuilder();

    /** The text the engine holds, as a run seeds it. */
    public static synchronized void setContentText(String text) {
        contentText.setLength(0);
        contentText.append(text);
    }

    @Implementation
    protected static void nativeInit(int width, int height) {
        NativeRecord.record("F3Renderer.nativeInit", width, height);
    }

    @Implementation
    protected static void nativeOnSurfaceChanged(int width, int height) {
        NativeRecord.record("F3Renderer.nativeOnSurfaceChanged", width, height);
    }

    @Implementation
    protected static void nativeRender() {
        NativeRecord.record("F3Renderer.nativeRender");
    }

    @Implementation
    protected static void nativeTouchesBegin(int id, float x, float y) {
        NativeRecord.record("F3Renderer.nativeTouchesBegin", id, x, y);
    }

    @Implementation
    protected static void nativeTouchesEnd(int id, float x, float y) {
        NativeRecord.record("F3Renderer.nativeTouchesEnd", id, x, y);
    }

    @Implementation
    protected static void nativeTouchesMove(int[] ids, float[] xs, float[] ys) {
        NativeRecord.record("F3Renderer.nativeTouchesMove", ids, xs, ys);
    }

    @Implementation
    protected static void nativeTouchesCancel(int[] ids, float[] xs, float[] ys) {
        NativeRecord.record("F3Renderer.nativeTouchesCancel", ids, xs, ys);
    }

    @Implementation
    protected static boolean nativeKeyDown(int keyCode) {
        NativeRecord.record("F3Renderer.nativeKeyDown", keyCode);
        return true;
    }

    @Implementation
    protected static void nativeOnPause() {
        NativeRecord.record("F3Renderer.nativeOnPause");
    }

    @Implementation
    protected static void nativeOnResume() {
        NativeRecord.record("F3Renderer.nativeOnResume");
    }

    @Implementation
    protected static synchronized void nativeInsertText(String text) {
        NativeRecord.record("F3Renderer.nativeInsertText", text);
        contentText.append(text);
    }

    @Implementation
    protected static synchronized void nativeDeleteBackward() {
        NativeRecord.record("F3Renderer.nativeDeleteBackward");
        if (contentText.length() > 0) {
            contentText.setLength(contentText.length() - 1);
        }
    }

    @Implementation
    protected static synchronized String nativeGetContentText() {
        NativeRecord.record("F3Renderer.nativeGetContentText");
        return contentText.toString();
    }
}

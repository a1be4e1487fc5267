package kr.co.seltetro.f3render;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of F3GLSurfaceView: draws each frame through native code and hands every input event
 * it is given on the GL thread to the engine.
 */
public class F3Renderer implements GLSurfaceView.Renderer {
	private int mScreenWidth;
	private int mScreenHeight;

	@Override
	public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
		F3Renderer.nativeInit(this.mScreenWidth, this.mScreenHeight);
	}

	@Override
	public void onSurfaceChanged(final GL10 gl, final int width, final int height) {
		this.mScreenWidth = width;
		this.mScreenHeight = height;
		F3Renderer.nativeOnSurfaceChanged(width, height);
	}

	@Override
	public void onDrawFrame(final GL10 gl) {
		F3Renderer.nativeRender();
	}

	public void handleActionDown(final int id, final float x, final float y) {
		F3Renderer.nativeTouchesBegin(id, x, y);
	}

	public void handleActionUp(final int id, final float x, final float y) {
		F3Renderer.nativeTouchesEnd(id, x, y);
	}

	public void handleActionCancel(final int[] ids, final float[] xs, final float[] ys) {
		F3Renderer.nativeTouchesCancel(ids, xs, ys);
	}

	public void handleActionMove(final int[] ids, final float[] xs, final float[] ys) {
		F3Renderer.nativeTouchesMove(ids, xs, ys);
	}

	public void handleKeyDown(final int keyCode) {
		F3Renderer.nativeKeyDown(keyCode);
	}

	public void handleOnPause() {
		F3Renderer.nativeOnPause();
	}

	public void handleOnResume() {
		F3Renderer.nativeOnResume();
	}

	public void handleInsertText(final String text) {
		F3Renderer.nativeInsertText(text);
	}

	public void handleDeleteBackward() {
		F3Renderer.nativeDeleteBackward();
	}

	public String getContentText() {
		return F3Renderer.nativeGetContentText();
	}

	private static native void nativeInit(final int width, final int height);
	private static native void nativeOnSurfaceChanged(final int width, final int height);
	private static native void nativeRender();
	private static native void nativeTouchesBegin(final int id, final float x, final float y);
	private static native void nativeTouchesEnd(final int id, final float x, final float y);
	private static native void nativeTouchesMove(final int[] ids, final float[] xs, final float[] ys);
	private static native void nativeTouchesCancel(final int[] ids, final float[] xs, final float[] ys);
	private static native boolean nativeKeyDown(final int keyCode);
	private static native void nativeOnPause();
	private static native void nativeOnResume();
	private static native void nativeInsertText(final String text);
	private static native void nativeDeleteBackward();
	private static native String nativeGetContentText();
}

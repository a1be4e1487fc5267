/*
 * Drives F3RenderActivity under Robolectric and checks that touches, keys, keyboard text and
 * accelerometer readings reach the engine's native entry points. NativeRecord captures those calls
 * with their arguments and the name of the calling thread. setUp registers an accelerometer before
 * the lifecycle runs, then takes the GL surface view from the content layout. The tests clear the
 * record between steps so each await matches the call made by the current step.
 */
package kr.co.seltetro.f3render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import enginestub.NativeRecord;
import enginestub.ShadowF3Renderer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class F3RenderActivityTest {
    private ActivityController<F3RenderActivity> controller;
    private F3RenderActivity activity;
    private SensorManager sensors;
    private F3GLSurfaceView view;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(F3RenderActivity.class);
        activity = controller.get();
        sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // The sensor is registered before setup() runs the lifecycle, so it is already present
        // from onCreate onward; the accelerometer test later fetches it with getDefaultSensor.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        controller.setup();
        // Child 1 of the content frame is taken to be the F3GLSurfaceView; the cast fails if the
        // activity adds its views in a different order.
        view = (F3GLSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1);
        // Drops the calls the activity made while starting, so the tests see only their own.
        NativeRecord.clear();
    }

    /**
     * xy holds an x,y pair per pointer in ids order, so it needs at least 2 * ids.length values;
     * ids {0, 3} with 10, 20, 30, 40 put pointer 0 at (10, 20) and pointer 3 at (30, 40).
     */
    private static MotionEvent touch(int action, int[] ids, float... xy) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[ids.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = ids[i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The times, meta state, button state, device id, edge flags, source and flags are all 0,
        // and the x and y precision are 1.
        return MotionEvent.obtain(0, 0, action, ids.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static String await(String name) throws InterruptedException {
        NativeRecord.Call call = NativeRecord.await(name);
        // Every engine call checked through this helper must run on a thread whose name starts
        // with GLThread, not on the main thread.
        assertTrue(name + " ran on " + call.thread, call.thread.startsWith("GLThread"));
        return call.args.toString();
    }

    @Test
    public void touchesAndKeysReachEngineOnGLThreadWithIdsAndCoordinates() throws Exception {
        // The shift is 8, so 1 << second puts pointer index 1 into the action, marking the second
        // pointer as the one that went down or up.
        int second = MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The second finger's id (3) differs from its index (1), as after other fingers have lifted.
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, new int[] {0}, 10, 20));
        assertEquals("[0, 10.0, 20.0]", await("F3Renderer.nativeTouchesBegin"));
        // Clearing keeps the first nativeTouchesBegin record from answering the next await for the
        // same name.
        NativeRecord.clear();
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << second, new int[] {0, 3}, 10, 20, 30, 40));
        // The engine gets the pointer's id 3, not its index 1.
        assertEquals("[3, 30.0, 40.0]", await("F3Renderer.nativeTouchesBegin"));
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, new int[] {0, 3}, 11, 21, 31, 41));
        // A move sends every pointer at once as three lists: ids, then x values, then y values.
        assertEquals("[[0, 3], [11.0, 31.0], [21.0, 41.0]]", await("F3Renderer.nativeTouchesMove"));
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << second, new int[] {0, 3}, 11, 21, 32, 42));
        assertEquals("[3, 32.0, 42.0]", await("F3Renderer.nativeTouchesEnd"));
        NativeRecord.clear();
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, new int[] {0}, 12, 22));
        assertEquals("[0, 12.0, 22.0]", await("F3Renderer.nativeTouchesEnd"));
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, new int[] {0}, 50, 60));
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, new int[] {0}, 51, 61));
        // A cancel reports its pointers in the same three-list form as a move.
        assertEquals("[[0], [51.0], [61.0]]", await("F3Renderer.nativeTouchesCancel"));

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("[" + KeyEvent.KEYCODE_BACK + "]", await("F3Renderer.nativeKeyDown"));
    }

    @Test
    public void imeKeyboardOpensWithEngineTextAndSendsEditsUntilTheActionClosesIt() throws Exception {
        // The engine's content text is set to "abc" through the shadow, and opening the keyboard
        // copies it into the field.
        EditText field = (EditText) view.getTextField();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        ShadowF3Renderer.setContentText("abc");

        F3GLSurfaceView.openIMEKeyboard();
        // openIMEKeyboard posts its work to the main looper, so the looper must idle before the
        // field and keyboard state are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("abc", field.getText().toString());
        assertTrue(shadowOf(imm).isSoftInputVisible());

        // Traced edits: "abc" plus "de" gives "abcde", deleting 3 to 5 gives "abc" again, and
        // replacing 1 to 2 with "X" gives "aXc".
        field.append("de");
        field.getText().delete(3, 5);
        field.getText().replace(1, 2, "X");
        // The GO action hides the keyboard, and the engine's text gains a trailing newline, as the
        // assert below expects.
        field.onEditorAction(EditorInfo.IME_ACTION_GO);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(imm).isSoftInputVisible());
        // Each edit is measured against the seeded text: the engine ends up with what was typed.
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 seconds because the edits reach the engine on the GL thread after
        // this method has moved on.
        while (!view.mRenderer.getContentText().equals("aXc\n") && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals("aXc\n", view.mRenderer.getContentText());
        assertTrue(NativeRecord.last("F3Renderer.nativeDeleteBackward").thread.startsWith("GLThread"));
    }

    @Test
    public void accelerometerReadingsReachEngineWhileEnabledAcrossPauseAndResume() throws Exception {
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        F3RenderActivity.enableAccelerometer();
        // Values 1, 2, 3 with timestamp 7 are expected back in the record as "[1.0, 2.0, 3.0, 7]".
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {1, 2, 3}).setTimestamp(7).build());
        assertEquals("[1.0, 2.0, 3.0, 7]", NativeRecord.last("F3Accelerometer.onSensorChanged").args.toString());

        // Pausing unregisters the listener, and resuming registers exactly one.
        controller.pause();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        controller.resume();
        assertEquals(1, shadowOf(sensors).getListeners().size());

        // After disabling, a pause and resume cycle must not register the listener again.
        F3RenderActivity.disableAccelerometer();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        controller.pause().resume();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}

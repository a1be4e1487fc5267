/*
 * Tests the label edit box helper's input filters, keyboard and focus handling, and layout and
 * pre-draw listeners on edit boxes made by Cocos2dxEditBoxHelper on a live AppActivity. Each box
 * is addressed by the index createEditBox returns. The helper's setters take effect only after the
 * main looper is idled, so tests idle before touching the box. Engine events come from both the GL
 * thread and the UI thread, so engineEvents first drains the GL thread and the focus test compares
 * the events sorted.
 */
package com.zalvovan.koongyacm.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.text.TextPaint;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zalvovan.koongyacm.AppActivity;

import enginestub.NativeRecord;

import org.cocos2dx.lib.Cocos2dxEditBox;
import org.cocos2dx.lib.Cocos2dxEditBoxHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class LabelEditBoxHelperTest {
    private AppActivity activity;
    private int index;
    private Cocos2dxEditBox box;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        index = Cocos2dxEditBoxHelper.createEditBox(activity);
        box = Cocos2dxEditBoxHelper.getEditBox(index);
        idle();
        // NativeRecord is cleared after the box is made, so calls from creating it do not count in
        // any test.
        NativeRecord.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The engine events after the GL thread has run what was queued on it. */
    private List<String> engineEvents() throws InterruptedException {
        // Queuing a countdown on the GL thread and waiting for it ensures the GL tasks queued
        // before it have run, as long as that thread runs its tasks in order.
        CountDownLatch done = new CountDownLatch(1);
        activity.runOnGLThread(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return Cocos2dxEditBoxHelper.events();
    }

    @Test
    public void widthFilterTakesTenFromTheMaxWidthAndCutsAnInsertionAtTheLimit() {
        // Under Robolectric's legacy graphics (its native graphics has no Linux Arm library)
        // Paint.getTextWidths gives 0 for every glyph, so what shows is the 10 taken off the
        // max width: at 10 no room is left, for the text there or the insertion.
        box.setText("ab");
        LabelEditBoxHelper.setInputMaxWidth(index, 10f);
        idle();
        box.getText().append("c");
        assertEquals("ab", box.getText().toString());
        // The width read back is 0 because every glyph measures 0 under legacy graphics.
        assertEquals(0f, LabelEditBoxHelper.getTextWidth(index, 1), 0f);
        box.setText("");
        box.getText().append("d");
        assertEquals("", box.getText().toString());

        // With a box whose paint measures 1 px a character and a max of 16 (6 after the margin),
        // "ab" is kept and an insertion that starts past 0 in its source is cut before the
        // character reaching 6.
        int measuredIndex = Cocos2dxEditBoxHelper.createEditBox(activity);
        Cocos2dxEditBox measured = Cocos2dxEditBoxHelper.getEditBox(measuredIndex);
        ReflectionHelpers.setField(measured, "mTextPaint", new TextPaint() {
            @Override
            public int getTextWidths(CharSequence text, int start, int end, float[] widths) {
                // Every character measures 1, so a text's width equals its character count.
                Arrays.fill(widths, 0, end - start, 1f);
                return end - start;
            }
        });
        LabelEditBoxHelper.setInputMaxWidth(measuredIndex, 16f);
        idle();
        measured.setText("ab");
        // Inserts source characters 2 to 5, "mnop", after "ab". The widths run a=1, b=2, m=3, n=4,
        // o=5, and p would reach 6, so "mno" is kept and "p" is cut.
        measured.getText().replace(2, 2, "12mnop", 2, 6);
        assertEquals("abmno", measured.getText().toString());
    }

    @Test
    public void numericRejectsAnyInsertionWithANonDigit() {
        // A numeric box rejects a whole insertion that holds any non-digit: "12" passes, and "3a"
        // is dropped entirely rather than cut to "3".
        LabelEditBoxHelper.setNumeric(index);
        idle();
        box.getText().append("12");
        box.getText().append("3a");
        assertEquals("12", box.getText().toString());
    }

    @Test
    public void keyboardAndFocusReportBeginAndEndWithTheText() throws Exception {
        int before = Cocos2dxEditBoxHelper.events().size();
        LabelEditBoxHelper.setFocusChangeListener(index);
        box.setText("hello");
        // openKeyboard focuses the box, shows the soft input and puts the cursor after the text,
        // at position 5 for "hello".
        LabelEditBoxHelper.openKeyboard(index);
        idle();
        assertTrue(box.isFocused());
        assertTrue(shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        assertEquals(5, box.getSelectionStart());

        // Losing focus hides the box as GONE, and the end event carries the box's final text.
        box.clearFocus();
        idle();
        assertEquals(View.GONE, box.getVisibility());
        // The begin and end reach the engine on the GL thread, the keyboard focus on the UI thread.
        List<String> events = engineEvents().subList(before, Cocos2dxEditBoxHelper.events().size());
        // Sorting removes the order between the threads, leaving one begin, one end with the text,
        // and keyboardFocus both false and true.
        assertEquals(Arrays.asList("begin " + index, "end " + index + " hello", "keyboardFocus false", "keyboardFocus true"),
                events.stream().sorted().collect(Collectors.toList()));
    }

    @Test
    public void layoutListenerReportsANewBottomOnceAndPreDrawWaits() throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Once the listener is added, the first decor layout reports the index and the visible
        // bottom. A second layout with the same bottom reports nothing, so the count stays at one.
        LabelEditBoxHelper.addLayoutChangeListener(index);
        idle();
        decor.requestLayout();
        idle();
        NativeRecord.Call change = NativeRecord.last("LabelEditBoxHelper.editBoxLayoutChange");
        assertNotNull(change);
        assertEquals(Arrays.asList(index, LabelEditBoxHelper.getVisibleBottom()), change.args);
        decor.requestLayout();
        idle();
        assertEquals(1, NativeRecord.calls("LabelEditBoxHelper.editBoxLayoutChange").size());

        // dispatchOnPreDraw returns true when a listener cancels the draw. checkPreDraw holds
        // drawing back at first, and 1400 ms later it no longer does.
        LabelEditBoxHelper.checkPreDraw(index, true);
        assertTrue(decor.getViewTreeObserver().dispatchOnPreDraw());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertFalse(decor.getViewTreeObserver().dispatchOnPreDraw());

        // With the layout listener removed, checkPreDraw no longer holds back a draw.
        LabelEditBoxHelper.removeLayoutChangeListener(index);
        idle();
        LabelEditBoxHelper.checkPreDraw(index, true);
        assertFalse(decor.getViewTreeObserver().dispatchOnPreDraw());
    }
}

// Stand-in for cocos2d-x's edit-box registry (not served by any registry): the edit boxes the engine
// creates, kept by index, and the record of the editing and keyboard-focus events handed back to
// the engine.
package org.cocos2dx.lib;

import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxEditBoxHelper {
    private static final SparseArray<Cocos2dxEditBox> editBoxes = new SparseArray<>();
    private static int nextIndex = 1;
    private static final List<String> events = new ArrayList<>();

    /** The engine side's creation of an edit box over the activity's GL view (UI thread); answers its index. */
    public static synchronized int createEditBox(Cocos2dxActivity activity) {
        Cocos2dxEditBox editBox = new Cocos2dxEditBox(activity);
        activity.addContentView(editBox, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        editBoxes.put(nextIndex, editBox);
        return nextIndex++;
    }

    public static synchronized Cocos2dxEditBox getEditBox(int index) {
        return editBoxes.get(index);
    }

    /**
     * This stub only records the event, where cocos2d-x hands it on to a native method.
     */
    public static void __editBoxEditingDidBegin(int index) {
        record("begin " + index);
    }

    public static void __editBoxEditingDidEnd(int index, String text) {
        record("end " + index + " " + text);
    }

    public static void enableKeyboardFocus(boolean enable) {
        record("keyboardFocus " + enable);
    }

    /** The events the engine received, oldest first. */
    public static List<String> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    private static void record(String event) {
        synchronized (events) {
            events.add(event);
        }
    }
}

/*
 * Builds the extra keyboard input bar over F3RenderActivity's content and checks its margins, its
 * OK button, bringing it to the front and its removal. The margins come from the Rect's left and
 * right values. Destroying the bar must detach it and report a back press after any button clicks.
 */
package kr.co.seltetro.f3render.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kr.co.seltetro.f3render.F3RenderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class F3KeyboardExtraUITest {
    @Test
    public void inputBarIsLaidOverTheContentBroughtToFrontAndDestroyedWithBackPress() {
        F3RenderActivity activity = Robolectric.buildActivity(F3RenderActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        List<String> events = new ArrayList<>();
        F3KeyboardExtraUI ui = new F3KeyboardExtraUI();
        ui.setOnBackPressListener(() -> events.add("back"));

        // The Rect's left of 12 becomes the edit text's left margin and its right of 34 the
        // button's right margin; top and bottom are 0 and unused here.
        LinearLayout bar = ui.createLayout(activity, new Rect(12, 0, 34, 0));
        // The bar is inserted at index 0, behind the rest of the content, until setForeground
        // moves it.
        assertSame(bar, content.getChildAt(0));
        assertEquals(12, ((LinearLayout.LayoutParams) ui.getEditText().getLayoutParams()).leftMargin);
        assertEquals(34, ((LinearLayout.LayoutParams) ui.getInputBtn().getLayoutParams()).rightMargin);
        assertEquals("OK", ui.getInputBtn().getText().toString());

        ui.setForeground();
        assertTrue(ui.isForeground());
        assertSame(bar, content.getChildAt(content.getChildCount() - 1));
        assertTrue(ui.getEditText().isFocused());

        ui.setInputBtnListener(v -> events.add("input"));
        ui.getInputBtn().performClick();
        ui.destroyLayout();
        assertNull(bar.getParent());
        assertNull(ui.getLayout());
        // The order shows the click ran first and destroyLayout then called the back-press
        // listener.
        assertEquals("[input, back]", events.toString());
    }
}

// Stand-in for the game's C++ side of LabelEditBoxHelper's native: records each layout change.
package enginestub;

import com.zalvovan.koongyacm.UI.LabelEditBoxHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LabelEditBoxHelper.class)
public class ShadowLabelEditBoxHelper {
    @Implementation
    protected static void editBoxLayoutChange(int index, int bottom) {
        NativeRecord.record("LabelEditBoxHelper.editBoxLayoutChange", index, bottom);
    }
}

// Stand-in for cocos2d-x's edit box (not served by any registry): the EditText the engine lays over
// its GL view for text input.
package org.cocos2dx.lib;

import android.content.Context;
import android.widget.EditText;

public class Cocos2dxEditBox extends EditText {
    public Cocos2dxEditBox(Context context) {
        super(context);
    }
}

package com.teltarix.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinner shown over the screen while the SDK waits for a call.
 */
public class CustomProgressDialog extends Dialog {
    public CustomProgressDialog(Activity activity) {
        super(activity);
        // requestWindowFeature must be called before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The back key does not close it; whoever shows it must dismiss it.
        setCancelable(false);
        setContentView(new ProgressBar(activity));
    }
}

/*
 * Logs each incoming broadcast and forwards it to a new Singular SDK install receiver.
 */
package com.zalvovan.koongyacm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.singular.sdk.SingularInstallReceiver;

public class ThirdPartyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("============================= ThirdPartyReceiver", "Broadcast called!!!");

        // An absent intent or action ends handling here, before the Singular receiver is created.
        if (intent == null || intent.getAction() == null) {
            return;
        }

        SingularInstallReceiver r = new SingularInstallReceiver();
        r.onReceive(context, intent);
    }
}

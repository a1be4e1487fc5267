// Stand-in for Singular's attribution SDK install receiver (not served by any registry): records
// the install referrer each broadcast hands it, where the SDK would report it for attribution.
package com.singular.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class SingularInstallReceiver extends BroadcastReceiver {
    private static final List<String> referrers = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        synchronized (referrers) {
            referrers.add(intent.getStringExtra("referrer"));
        }
    }

    /** The referrers received so far, oldest first. */
    public static List<String> referrers() {
        synchronized (referrers) {
            return new ArrayList<>(referrers);
        }
    }
}

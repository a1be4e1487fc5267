/*
 * Sends an install-referrer broadcast through AppActivity and also calls the receiver directly
 * with an intent that has no action. It then checks that exactly one referrer, the broadcast's,
 * was added to SingularInstallReceiver's list, measured from its size before.
 */
package com.zalvovan.koongyacm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.singular.sdk.SingularInstallReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyReceiverTest {
    @Test
    public void forwardsTheInstallReferrerAndIgnoresNoAction() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        int before = SingularInstallReceiver.referrers().size();
        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=test"));
        shadowOf(Looper.getMainLooper()).idle();
        // An intent without an action is ignored even though it carries a referrer extra.
        new ThirdPartyReceiver().onReceive(activity, new Intent().putExtra("referrer", "none"));
        List<String> referrers = SingularInstallReceiver.referrers();
        assertEquals(before + 1, referrers.size());
        assertEquals("utm_source=test", referrers.get(before));
    }
}

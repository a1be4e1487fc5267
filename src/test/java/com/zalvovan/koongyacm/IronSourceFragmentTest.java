/*
 * Checks how the rewarded-video bridge answers the engine, using the SDK test double and the acks
 * that NativeRecord records. Before each test, startSetup resets the SDK double and the fragment's
 * static activity, builds a fresh AppActivity, clears the record and only then calls
 * initializes(). Each test then makes one request and reads the acks back. Those acks come from
 * another thread, so they are awaited or polled, never read at once.
 */
package com.zalvovan.koongyacm;

import static org.junit.Assert.assertEquals;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;

import enginestub.NativeRecord;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The test thread is the UI thread: the SDK answers at once; acks arrive on the GL thread. */
@RunWith(RobolectricTestRunner.class)
public class IronSourceFragmentTest {
    /**
     * Every ack the fragment sends is recorded under this single name, and argument 0 names the
     * SDK callback that produced it.
     */
    private static final String ACK = "IronSourceFragment.ackVideoAd";

    @Before
    public void startGame() throws Exception {
        // The double is reset first, so a placement or tap setting left by an earlier test cannot
        // show up here.
        IronSource.reset();
        // A fresh process: the fragment keeps the first activity handed to it.
        Field fragment = IronSourceFragment.class.getDeclaredField("fragment_");
        // The field is private, and on a static field set(null, null) ignores the target and
        // stores null.
        fragment.setAccessible(true);
        fragment.set(null, null);
        Robolectric.buildActivity(AppActivity.class).setup();
        // Clearing after setup drops the calls recorded during the activity's startup, so the
        // awaits below see only this test's acks.
        NativeRecord.clear();
        IronSourceFragment.initializes();
    }

    @Test
    public void videoWithNoAdLoadedReportsShowFailed() throws Exception {
        // No placement was loaded, so the request fails. The ack carries the callback name, the
        // error code, the message and then the reward slot.
        IronSourceFragment.reqVideoAd("Stage");
        List<Object> args = NativeRecord.await(ACK).args;
        assertEquals("onRewardedVideoAdShowFailed", args.get(0));
        assertEquals(IronSourceError.ERROR_NO_ADS_TO_SHOW, args.get(1));
        assertEquals("No ads to show for placement Stage", args.get(2));
        // Arguments 3 and 4 are the reward name and amount, here an empty name and 0 because
        // nothing was rewarded.
        assertEquals(Arrays.asList("", 0), args.subList(3, 5));
    }

    @Test
    public void loadedVideoOpensRewardsAndClosesInOrder() throws Exception {
        // Viewer taps are switched on, and the expected sequence below has a click between the
        // open and the reward.
        IronSource.setViewerTaps(true);
        // The placement's reward ("Gem", 30) is echoed back in arguments 3 and 4 of the rewarded
        // ack.
        IronSource.loadRewardedVideo(new Placement("Stage", "Gem", 30));
        IronSourceFragment.reqVideoAd("Stage");
        // All six acks are gathered with awaitCalls because they arrive one after another on
        // another thread.
        List<NativeRecord.Call> acks = awaitCalls(ACK, 6);
        List<Object> names = new ArrayList<>();
        for (NativeRecord.Call ack : acks) {
            names.add(ack.args.get(0));
        }
        assertEquals(Arrays.asList("onRewardedVideoAvailabilityChanged", "onRewardedVideoAdOpened",
                "onRewardedVideoAdClicked", "onRewardedVideoAdRewarded", "onRewardedVideoAdClosed",
                "onRewardedVideoAvailabilityChanged"), names);
        // Index 3 is onRewardedVideoAdRewarded, and it is the ack that carries the reward.
        assertEquals(Arrays.asList("Gem", 30), acks.get(3).args.subList(3, 5));
    }

    /**
     * Polls every 10 ms for up to 10 s until count calls of that name exist, then returns whatever
     * was recorded. If fewer arrived, the caller's assertions fail.
     */
    private static List<NativeRecord.Call> awaitCalls(String name, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (NativeRecord.calls(name).size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return NativeRecord.calls(name);
    }
}

package com.zalvovan.koongyacm;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.internal.FacebookInitProvider;
import com.teltarix.KGKakaoProfile;

import enginestub.NativeRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game: builds AppActivity, then, as the C++ side would, calls req* methods from the GL
 * thread and prints the acks the native side received. Input: -DgameCode, -Dzone, -Dfriends (names
 * of Kakao friends who do not play yet, comma separated).
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityStart {
    private AppActivity activity;

    @Test
    public void start() throws Exception {
        // The provider is registered before the activity is built, so it is in place during setup.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.zalvovan.koongyacm.FacebookInitProvider");
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Splitting an empty property gives one empty name, which the check below skips.
        for (String name : System.getProperty("friends", "").split(",")) {
            if (!name.isEmpty()) KGKakaoProfile.addInvitableFriend(new KGKakaoProfile(name, name, "", true));
        }
        String gameCode = System.getProperty("gameCode", "GAME01");
        String zone = System.getProperty("zone", "dev");

        engine("SignFragment.ackSession", () -> SignFragment.reqSession(gameCode, zone));
        engine("SignFragment.ackSignIn", SignFragment::reqSignIn);
        engine("KakaoFragment.ackConnect", KakaoFragment::reqConnect);
        // Signing in again after the connect triggers the channel auto sign-in, and that ack is
        // what gets awaited.
        engine("SignFragment.ackChannelAutoSignIn", SignFragment::reqSignIn);
        engine("SignFragment.ackCommonLog", SignFragment::reqCommonLog);
        engine("SignFragment.ackSetPushNotification", () -> SignFragment.reqSetPushNotification(true, false, true, ""));
        engine("SignFragment.ackGetPushNotification", SignFragment::reqGetPushNotification);
        engine("KakaoFragment.ackMyInfo", KakaoFragment::reqMyInfo);
        engine("KakaoFragment.ackNonAppFriendInfoList", () -> KakaoFragment.reqNonAppFriendInfoList(100, 0, 20));
        engine("PlatformFragment.ackLogin", PlatformFragment::reqLogin);

        for (NativeRecord.Call call : NativeRecord.calls()) {
            System.out.println(call);
        }
    }

    /** Makes the call on the GL thread, as the engine does, and runs the UI thread until the ack came. */
    private void engine(String ack, Runnable call) throws InterruptedException {
        // Only an ack beyond those already recorded ends the wait. After ten seconds the wait
        // moves on without failing, and the printed calls show what arrived.
        int before = NativeRecord.calls(ack).size();
        activity.runOnGLThread(call);
        long end = System.currentTimeMillis() + 10000;
        while (NativeRecord.calls(ack).size() == before && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}

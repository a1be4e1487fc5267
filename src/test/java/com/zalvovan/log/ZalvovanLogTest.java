/*
 * Checks the platform logs that Session and ZalvovanLog record in LogImpl. Each log is a map
 * holding category, event, a nested params map and flattened context fields. setUp fixes the
 * device id, game code, zone, market and language, creates and resets the session and signs in. It
 * then clears the logs, so each test sees only its own. lastLog polls for a log to appear before
 * reading the newest one.
 */
package com.zalvovan.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.zalvovan.Configuration;
import com.zalvovan.Session;
import com.zalvovan.core.LogImpl;
import com.zalvovan.koongyacm.AppActivity;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZalvovanLogTest {
    private AppActivity activity;
    private Session session;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // A fixed ANDROID_ID lets the tests expect it as context.udid and as the DeviceKey param.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
        Configuration.setGameCode("GAME01");
        Configuration.setZone("dev");
        Configuration.setMarket("googleplay");
        Configuration.setLanguage(Configuration.Language.KOREAN);
        Session.createSession(activity);
        session = Session.getInstance();
        session.resetSession();
        session.signIn(result -> { });
        shadowOf(Looper.getMainLooper()).idle();
        LogImpl.getInstance().clearLogs();
    }

    /**
     * Polls every 10 ms for up to 10 s. If no log appears by then, reading the last element of the
     * empty list throws and fails the test.
     */
    private static Map<String, Object> lastLog() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        List<Map<String, Object>> logs;
        while ((logs = LogImpl.getInstance().getLogs()).isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return logs.get(logs.size() - 1);
    }

    private static Object param(Map<String, Object> log, String key) {
        // Params sit in a nested map, while context values sit at the top level under dotted keys.
        return ((Map<?, ?>) log.get("params")).get(key);
    }

    @Test
    public void setWorldLogCarriesItsEventParamsAndCoreContext() throws Exception {
        session.setWorld("world-7");
        Map<String, Object> log = lastLog();
        // setWorld logs category 1, event 20, with the world id and game code as params. The
        // context picks up the player and the new world, and the dev zone and googleplay market
        // show as cp-dev and GGL.
        assertEquals(1, log.get("category"));
        assertEquals(20, log.get("event"));
        assertEquals("world-7", param(log, "WorldId"));
        assertEquals("GAME01", param(log, "GameCode"));
        assertEquals(session.getPlayerID(), log.get("context.playerId"));
        assertEquals("world-7", log.get("context.worldId"));
        assertEquals("cp-dev", log.get("context.zone"));
        assertEquals("GGL", log.get("context.mcc"));
        assertEquals("ko", log.get("context.language"));
        assertEquals("GAME01", log.get("context.gameCode"));
        assertEquals("android-1", log.get("context.udid"));
        assertEquals("Core", log.get("context.logger"));
    }

    @Test
    public void contextMapsZoneAndMarket() throws Exception {
        // Each case lists zone, market, the expected context.zone and the expected context.mcc.
        // Real with onestore gives prod and TST, and sandbox with GooglePlay gives sandbox and an
        // empty mcc.
        String[][] cases = {{"Real", "onestore", "prod", "TST"}, {"sandbox", "GooglePlay", "sandbox", ""}};
        for (String[] c : cases) {
            Configuration.setZone(c[0]);
            Configuration.setMarket(c[1]);
            ZalvovanLog.gameStart();
            Map<String, Object> log = lastLog();
            assertEquals(c[2], log.get("context.zone"));
            assertEquals(c[3], log.get("context.mcc"));
        }
    }

    @Test
    public void attributionLogWaitsForTheAdvertisingIdAndPushExecuteIsSaved() throws Exception {
        // impression logs category 104, with the ad key 7 and the device id as params.
        ZalvovanLog.impression(activity, 7, "TARGET", "player-1");
        Map<String, Object> log = lastLog();
        assertEquals(104, log.get("category"));
        assertEquals(7, param(log, "ADKey"));
        assertEquals("android-1", param(log, "DeviceKey"));
        // no Google Play services here, as on such a device: the log still goes out, with no id
        assertTrue(((Map<?, ?>) log.get("params")).containsKey("PlatformADID"));
        assertNull(param(log, "PlatformADID"));

        // receivedPushExecute marks its log saved, uses event 4, and turns the sender id string
        // "12345" into the long 12345. The two logs of this test are the only ones recorded.
        ZalvovanLog.receivedPushExecute(activity, "GAME02", "12345", 1, 2, 3);
        log = lastLog();
        assertEquals(Boolean.TRUE, log.get("saved"));
        assertEquals(4, log.get("event"));
        assertEquals(12345L, param(log, "SenderId"));
        assertEquals(2, LogImpl.getInstance().getLogs().size());
    }
}

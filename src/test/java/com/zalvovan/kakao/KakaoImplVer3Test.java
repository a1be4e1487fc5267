/*
 * Tests KakaoImplVer3, the Kakao channel that Session uses, both through Session's sign-in,
 * connect and disconnect and through the channel's own entry methods. setUp builds AppActivity,
 * sets the game code, zone and market, creates and resets the Session, logs out of
 * KGSessionForCustomUI with the next login set to succeed, and clears the logs, so each test
 * starts signed out of Kakao. The helpers run one call, idle the main looper and return the newest
 * entry of results, which collects every callback's Result in arrival order. storedId and
 * storedToken read what ChannelDataManager kept for the channel, and the expected outcomes are
 * written as raw code and detail-code numbers.
 */
package com.zalvovan.kakao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Looper;

import com.teltarix.KGIdpProfile;
import com.teltarix.KGLocalPlayer;
import com.teltarix.KGResult;
import com.teltarix.KGSession;
import com.teltarix.KGSessionForCustomUI;
import com.zalvovan.Configuration;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.LogImpl;
import com.zalvovan.koongyacm.AppActivity;
import com.zalvovan.network.ChannelNetwork;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.storage.ChannelDataManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class KakaoImplVer3Test {
    /**
     * Channel name passed to Session and also used as the ChannelDataManager key.
     */
    private static final String CHANNEL = "teltaRix";

    private AppActivity activity;
    private Session session;
    private final List<Result> results = new ArrayList<>();

    /** An activity whose assets lack the Kakao configuration file. */
    public static class NoAssetActivity extends Activity {
        @Override
        public AssetManager getAssets() {
            // Returning the system's AssetManager hides the app's own asset files from anything
            // that reads them through this activity.
            return Resources.getSystem().getAssets();
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        Configuration.setGameCode("GAME01");
        Configuration.setZone("dev");
        Configuration.setMarket("googleplay");
        assertTrue(Session.createSession(activity));
        session = Session.getInstance();
        session.resetSession();
        KGSessionForCustomUI.logout(activity, null);
        KGSessionForCustomUI.setNextLoginResult(KGResult.SUCCESS);
        LogImpl.getInstance().clearLogs();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String newId() {
        return UUID.randomUUID().toString();
    }

    private void signIn() {
        session.signIn(results::add);
        idle();
    }

    private Result connect() {
        session.connectToChannel(CHANNEL, (result, options) -> results.add(result));
        idle();
        // Assumes the callback has run by the time idle() returns; if it has not, this returns an
        // older result, or throws when the list is empty.
        return results.get(results.size() - 1);
    }

    private Result setChannel() {
        // Calls the channel directly with the player id and game token of the signed-in Session,
        // bypassing Session.connectToChannel.
        KakaoImplVer3.getInstance().setChannel(session.getPlayerID(), session.getGameToken(), "nm", (result, options) -> results.add(result));
        idle();
        return results.get(results.size() - 1);
    }

    private String storedId() {
        return ChannelDataManager.getConnectedChannelID(activity, CHANNEL);
    }

    private String storedToken() {
        return ChannelDataManager.getChannelToken(activity, CHANNEL);
    }

    private static String lastKakaoLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(KakaoImplVer3.class.getName());
        // Reads the newest message logged under the channel's class-name tag; throws when nothing
        // has been logged.
        return logs.get(logs.size() - 1).msg;
    }

    private static void assertResult(int code, int detailCode, Result result) {
        // The whole Result serves as the assertion message, so a failure shows every field.
        assertEquals(result.toString(), code, result.getCode());
        assertEquals(result.toString(), detailCode, result.getDetailCode());
    }

    @Test
    public void checkConfigurationPassesAndStopsAtEachMissingPart() throws Exception {
        KakaoImplVer3 kakao = KakaoImplVer3.getInstance();
        assertTrue(kakao.checkConfiguration());
        assertSame(kakao, ChannelManager.getInstance().getChannel(CHANNEL));

        // The private kakaoSdkConfiguration cache is reached by reflection so it can be emptied
        // and refilled one key at a time. The checks stop at the first missing part, so each
        // refill exposes the next log message: first appId, then appSecret.
        Field field = KakaoImplVer3.class.getDeclaredField("kakaoSdkConfiguration");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, String> cache = (Map<String, String>) field.get(kakao);
        try {
            ActivityManager.getInstance().setActivity(Robolectric.buildActivity(NoAssetActivity.class).create().get());
            cache.clear();
            assertFalse(kakao.checkConfiguration());
            assertEquals("appId is null or empty", lastKakaoLog());
            cache.put("appId", "id");
            assertFalse(kakao.checkConfiguration());
            assertEquals("appSecret is null or empty", lastKakaoLog());
        } finally {
            // Empties the cache again so the keys put here do not carry over to the checks that
            // follow.
            cache.clear();
        }

        ActivityManager.getInstance().setActivity(activity);
        // Removes the app key from the activity's package meta data, so only that check fails once
        // the configuration file is readable again.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.remove("com.kakao.sdk.AppKey");
        assertFalse(kakao.checkConfiguration());
        assertEquals("com.kakao.sdk.AppKeyis null or empty", lastKakaoLog());

        // The null activity is checked last because every earlier step needs an activity.
        ActivityManager.getInstance().setActivity(null);
        assertFalse(kakao.checkConfiguration());
        assertEquals("Activity is null", lastKakaoLog());
    }

    @Test
    public void freshKakaoLoginConnectsTheChannel() {
        signIn();
        assertTrue(connect().isSuccess());
        // After a fresh login the channel id is the Kakao player's id and the stored token is
        // KGSession's access token.
        assertEquals(KGLocalPlayer.getCurrentPlayer().getPlayerId(), session.getChannelID(CHANNEL));
        assertEquals(KGSession.getAccessToken(), storedToken());
    }

    @Test
    public void resumedKakaoSessionConnectsWithoutLoginUi() {
        signIn();
        String kakaoId = newId();
        KGSession.resumeSession(kakaoId, "token-1", new KGIdpProfile("idp-1"));
        // Any login attempt would now fail with 9001, so success shows that the resumed session
        // connected without a login.
        KGSessionForCustomUI.setNextLoginResult(9001);
        assertTrue(connect().isSuccess());
        assertEquals(kakaoId, storedId());
        assertEquals("token-1", storedToken());
    }

    @Test
    public void loginAndStartFailuresMapToSdkCodes() {
        signIn();
        // Each pair is a login result and the expected SDK code. The detail code is the login code
        // itself except for 9001, which gives 0; for example 2001 gives 65539 with detail 2001.
        // The stale id stored before each attempt must be cleared by the failure.
        int[][] cases = {{9001, 131073}, {2001, 65539}, {403, 65537}, {500, 65537}};
        for (int[] c : cases) {
            ChannelDataManager.setConnectedChannelID(activity, CHANNEL, "stale");
            KGSessionForCustomUI.setNextLoginResult(c[0]);
            Result result = connect();
            assertResult(c[1], c[0] == 9001 ? 0 : c[0], result);
            assertNull(storedId());
        }
        // Start failures keep their own code as the detail code: 2004 maps to 65539 and 9001 to
        // 65537, unlike a 9001 at login, which maps to 131073.
        KGSession.setNextStartResult(2004);
        assertResult(65539, 2004, connect());
        KGSession.setNextStartResult(9001);
        assertResult(65537, 9001, connect());
    }

    @Test
    public void resumedSessionWithEmptyIdTokenOrProfileGivesItsDetailCode() {
        signIn();
        // An empty id, an empty token and a null profile each give code 196609, with their own
        // detail codes -1301101, -1301102 and -1301103.
        KGSession.resumeSession("", "token", new KGIdpProfile("idp"));
        assertResult(196609, -1301101, connect());
        KGSession.resumeSession(newId(), "", new KGIdpProfile("idp"));
        assertResult(196609, -1301102, connect());
        KGSession.resumeSession(newId(), "token", null);
        assertResult(196609, -1301103, connect());
        assertNull(storedId());
    }

    @Test
    public void autoSignInAfterSessionSignInStoresOrClearsTheChannel() {
        List<String> channels = new ArrayList<>();
        // The listener receives the channel auto sign-in that Session runs after its own sign-in,
        // adding to the same results list as signIn().
        session.setChannelSignInListener((result, channelName) -> {
            results.add(result);
            channels.add(channelName);
        });
        // A stored connected id marks the channel as connected, which is what makes sign-in try
        // the Kakao auto sign-in.
        ChannelDataManager.setConnectedChannelID(activity, CHANNEL, "connected-before");
        String kakaoId = newId();
        KGSession.resumeSession(kakaoId, "token-2", new KGIdpProfile("idp"));
        signIn();
        assertTrue(results.get(0).isSuccess());
        assertTrue(results.get(1).isSuccess());
        assertEquals(CHANNEL, channels.get(0));
        assertEquals(kakaoId, storedId());
        assertEquals("token-2", storedToken());

        KGSessionForCustomUI.logout(activity, null);
        signIn();
        // After logging out of Kakao, the second sign-in adds entries 2 and 3. The fourth must be
        // the auto sign-in failure, and that failure must clear the stored id and token.
        assertResult(65537, -1302101, results.get(3));
        assertNull(storedId());
        assertNull(storedToken());
    }

    @Test
    public void signOutClearsTheChannelOnSuccessAndFailure() {
        // A successful and a failing logout both clear the stored id and token; only the result
        // code differs, 0 versus 65537.
        for (int code : new int[] {KGResult.SUCCESS, 500}) {
            ChannelDataManager.setConnectedChannelID(activity, CHANNEL, "id");
            ChannelDataManager.setChannelToken(activity, CHANNEL, "token");
            KGSessionForCustomUI.setNextLogoutResult(code);
            session.disconnectFromChannel(CHANNEL, results::add);
            idle();
            Result result = results.get(results.size() - 1);
            assertEquals(code == KGResult.SUCCESS ? 0 : 65537, result.getCode());
            assertNull(storedId());
            assertNull(storedToken());
        }
    }

    @Test
    public void setChannelReadsTheAuthServerAnswer() {
        signIn();
        // A connected id with no stored token: the auth server refuses with code 65538 and the
        // message carries its errorCode and resultCode.
        ChannelDataManager.setConnectedChannelID(activity, CHANNEL, newId());
        Result refused = setChannel();
        assertEquals(65538, refused.getCode());
        assertTrue(refused.getMessage(), refused.getMessage().contains("errorCode : 4001, resultCode : 400"));

        ChannelDataManager.setChannelToken(activity, CHANNEL, "token");
        assertTrue(setChannel().isSuccess());

        // Replaces the auth path's answer with a plain 200 body, which must give code 196613 with
        // detail -1304004. The server returned here is registered again afterwards.
        HttpAsyncTask.Server auth = HttpAsyncTask.addServer(ChannelNetwork.AUTH_PATH, params -> "{\"resultCode\":200,\"resultMessage\":\"OK\"}");
        try {
            assertResult(196613, -1304004, setChannel());
        } finally {
            HttpAsyncTask.addServer(ChannelNetwork.AUTH_PATH, auth);
        }

        // A host under the reserved .invalid domain never resolves, so the request itself fails
        // with code 196612 and detail -1; the property is cleared in finally.
        System.setProperty("zalvovan.server", "http://auth.invalid");
        try {
            assertResult(196612, -1, setChannel());
        } finally {
            System.clearProperty("zalvovan.server");
        }
    }

    @Test
    public void eachEntryReportsAMissingActivity() {
        KakaoImplVer3 kakao = KakaoImplVer3.getInstance();
        // With no activity, every entry fails with code 196610. No idle() is needed, and the
        // results arrive in call order. signIn and autoSignIn share the detail code -1301003.
        ActivityManager.getInstance().setActivity(null);
        kakao.signIn((result, options) -> results.add(result));
        kakao.autoSignIn((result, channelName) -> results.add(result));
        kakao.signOut(results::add);
        kakao.setChannel("player", "token", "nm", (result, options) -> results.add(result));
        int[] detailCodes = {-1301003, -1301003, -1303003, -1304003};
        for (int i = 0; i < detailCodes.length; i++) {
            assertResult(196610, detailCodes[i], results.get(i));
        }
    }

    @Test
    public void newVersionLogIsSentOncePerPluginVersion() {
        // Clearing the stored version makes the first connect count as a new plugin version. Two
        // connects must still send exactly one category-6 log and leave the plugin version stored.
        KakaoDataManager.setVersion(activity, null);
        signIn();
        connect();
        connect();
        List<Map<String, Object>> versionLogs = new ArrayList<>();
        for (Map<String, Object> log : LogImpl.getInstance().getLogs()) {
            if (Integer.valueOf(6).equals(log.get("category"))) {
                versionLogs.add(log);
            }
        }
        assertEquals(1, versionLogs.size());
        Map<?, ?> params = (Map<?, ?>) versionLogs.get(0).get("params");
        assertEquals("Kakao_v3", params.get("kitName"));
        assertEquals("1.0.1.4200.1", params.get("version"));
        assertEquals("GAME01", params.get("gameCode"));
        assertEquals("1.0.1.4200.1", KakaoDataManager.getVersion(activity));
    }
}

/*
 * Links a game session to an external login SDK (KGSession, KGSessionForCustomUI, KGLocalPlayer)
 * as one pluggable IChannel, and reports each outcome to the caller as a Result through the
 * listener passed in. signIn and autoSignIn both start the SDK session, read the player ID, access
 * token and profile, and store the ID and token through ChannelDataManager under getName(). signIn
 * then hands off to ChannelManager for player info, while autoSignIn reports success itself.
 * setChannel later reads that stored pair back and posts it to the auth server through
 * ChannelNetwork, together with an app ID and secret read from an XML asset. signOut clears the
 * stored pair, and every entry point needs ActivityManager to hold a current Activity.
 */
package com.zalvovan.kakao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.teltarix.KGIdpProfile;
import com.teltarix.KGLocalPlayer;
import com.teltarix.KGResult;
import com.teltarix.KGResultCallback;
import com.teltarix.KGSession;
import com.teltarix.KGSessionForCustomUI;
import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.log.ZalvovanLog;
import com.zalvovan.network.ChannelNetwork;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Process-wide singleton reached only through getInstance(); its one piece of mutable state is the
 * configuration cache read from the XML asset.
 */
public class KakaoImplVer3 implements IChannel {

    private static final String TAG = KakaoImplVer3.class.getName();

    /**
     * Presence of this class on the classpath, checked with Utils.containsClass, gates
     * checkConfiguration, print, initialize, signIn, autoSignIn and signOut; setChannel does not
     * check it.
     */
    private static final String PACKAGE_NAME = "com.teltarix.KGSession";
    /**
     * Logged once by the constructor and compared by isNewVersion against the persisted value, so
     * changing it triggers one new-version report on the next sign-in.
     */
    private static final String VERSION = "1.0.1.4200.1";
    /**
     * Matched against the "key" attribute of configuration elements in the XML asset, not against
     * manifest meta-data.
     */
    private static final String KEY_APP_ID = "appId";
    private static final String KEY_APP_SECRET = "appSecret";

    /**
     * SDK 설정 사항 중 AndroidManifest.xml에 설정하는 항목
     */
    private static final String KAKAO_APP_KEY = "com.kakao.sdk.AppKey";

    /**
     * Filled lazily by getKakaoSdkConfiguration; a key absent from the asset is never added, so
     * each lookup of such a key re-reads and re-parses the whole asset.
     */
    private Map<String, String> kakaoSdkConfiguration = new HashMap<>();

    /**
     * Runs once, when InstanceHolder is first initialised, so the version log line appears once
     * per process.
     */
    private KakaoImplVer3() {
        android.util.Log.i(TAG, "[Plug-in Version] Kakao_ver3 : " + VERSION);
    }

    /**
     * The JVM initialises this nested class on first access to instance, which gives lazy,
     * one-time construction without explicit locking.
     */
    private static class InstanceHolder {
        static final KakaoImplVer3 instance = new KakaoImplVer3();
    }

    public static KakaoImplVer3 getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public String getName() {
        // Used as the storage key for the channel ID and token in ChannelDataManager, as the
        // channel name in ChannelManager, and as the name reported to ChannelSignInListener.
        return "teltaRix";
    }

    @Override
    public String getIdKey() {
        return "teltaRixKey";
    }

    @Override
    public String getCode() {
        // Sent as the channel code argument of ChannelNetwork.setChannel.
        return "24";
    }

    @Override
    public boolean provideOption() {
        return true;
    }

    @Override
    public boolean provideCancelOption() {
        return true;
    }

    /**
     * Returns true only when all five checks pass, in this order: SDK class present, Activity
     * available, appId and appSecret non-empty in the XML asset, and the manifest meta-data key
     * non-empty; the first check that fails logs and returns false.
     */
    @Override
    public boolean checkConfiguration() {

        if (!Utils.containsClass(PACKAGE_NAME)) {
            Log.i(TAG, "Not found Kakao v3 SDK");
            return false;
        }

        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.i(TAG, "Activity is null");
            return false;
        }

        // The first call here triggers the one-time asset parse that fills kakaoSdkConfiguration,
        // so the appSecret lookup below is served from the cache.
        if (TextUtils.isEmpty(getKakaoSdkConfiguration(activity, KEY_APP_ID))) {
            Log.i(TAG, "appId is null or empty");
            return false;
        }

        if (TextUtils.isEmpty(getKakaoSdkConfiguration(activity, KEY_APP_SECRET))) {
            Log.i(TAG, "appSecret is null or empty");
            return false;
        }

        // Unlike the two keys above, this value comes from the application's manifest meta-data
        // rather than from the XML asset.
        String kakaoAppKey = Utils.getMetaDataString(activity.getApplicationContext(), KAKAO_APP_KEY);
        Log.v(TAG, "kakaoAppKey " + kakaoAppKey);
        if (TextUtils.isEmpty(kakaoAppKey)) {
            Log.w(TAG, KAKAO_APP_KEY + "is null or empty");
            return false;
        }

        return true;
    }

    @Override
    public void print() {
        if (!Utils.containsClass(PACKAGE_NAME)) {
            Log.i(TAG, "Not found Kakao v3 SDK");
            return;
        }

        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Kakao v3 SDK print failure: Activity is null");
            return;
        }
    }

    @Override
    public void initialize() {

        if (!Utils.containsClass(PACKAGE_NAME)) {
            Log.i(TAG, "Kakao SDK initialize failure: Not found Kakao v3 SDK");
            return;
        }

        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Kakao SDK initialize failure: Activity is null");
            return;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // nothing
    }

    @Override
    public void onResume() {
        // nothing
    }

    @Override
    public void onPause() {
        // nothing
    }

    @Override
    public void onStop() {
        // nothing
    }

    @Override
    public void onDestroy() {
        // nothing
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        // nothing
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // nothing
    }

    /**
     * Reports exactly one onConnect per call when the listener is non-null, always with an empty
     * list; on success the report is left to ChannelManager.requestPlayerInfoByChannelID.
     */
    @Override
    public void signIn(final Session.ConnectToChannelListener connectToChannelListener) {

        // The SDK check comes first because every later step calls SDK classes directly.
        if (!Utils.containsClass(PACKAGE_NAME)) {
            Log.e(TAG, "Kakao SDK not found.");
            if (connectToChannelListener != null) {
                connectToChannelListener.onConnect(new Result(196611, -1301100, "Kakao SDK not found."), new ArrayList<>());
            }
            return;
        }

        // start for login
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Activity is null.");
            if (connectToChannelListener != null) {
                connectToChannelListener.onConnect(new Result(196610, -1301003, "Activity is null."), new ArrayList<>());
            }
            return;
        }

        // isNewVersion also persists VERSION, so the report is sent at most once per version
        // change, before the session is started.
        if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
            ZalvovanLog.sendNewVersion("Kakao_v3", VERSION, ConfigurationImpl.getInstance().getGameCode());
        }

        // On a successful start, an existing logged-in session is reused as is; otherwise the
        // login UI is opened through KGSessionForCustomUI.
        KGSession.start(activity, new KGResultCallback<Void>() {
            @Override
            public void onResult(KGResult<Void> result) {

                if (result.isSuccess()) {
                    if (KGSession.isLoggedIn()) {
                        String kakaoPlayerId = KGLocalPlayer.getCurrentPlayer().getPlayerId();
                        String kakaoAccessToken = KGSession.getAccessToken();
                        KGIdpProfile kakaoIdpProfile = KGLocalPlayer.getCurrentPlayer().getIdpProfile();

                        // Player ID, access token and profile are checked in that order and the
                        // first missing one stops the flow; these three failures use different
                        // codes from the matching checks after a fresh login below, so a caller
                        // can tell which path failed.
                        if (TextUtils.isEmpty(kakaoPlayerId)) {
                            Log.e(TAG, "Kakao playerId is empty.");
                            if (connectToChannelListener != null) {
                                Result connectResult = new Result(196609, -1301101, "Kakao playerId is empty.");
                                connectToChannelListener.onConnect(connectResult, new ArrayList<>());
                            }

                            return;
                        }

                        if (TextUtils.isEmpty(kakaoAccessToken)) {
                            Log.e(TAG, "Kakao accessToken is empty.");
                            if (connectToChannelListener != null) {
                                Result connectResult = new Result(196609, -1301102, "Kakao accessToken is empty.");
                                connectToChannelListener.onConnect(connectResult, new ArrayList<>());
                            }

                            return;
                        }

                        if (kakaoIdpProfile == null) {
                            Log.e(TAG, "Kakao idpProfile is null.");
                            if (connectToChannelListener != null) {
                                Result connectResult = new Result(196609, -1301103, "Kakao idpProfile is null.");
                                connectToChannelListener.onConnect(connectResult, new ArrayList<>());
                            }

                            return;
                        }

                        // The ID and token are stored before the player-info request so that a
                        // later setChannel can read them back; the listener is passed on, so
                        // ChannelManager delivers the final result.
                        ChannelDataManager.setConnectedChannelID(activity, getName(), kakaoPlayerId);
                        ChannelDataManager.setChannelToken(activity, getName(), kakaoAccessToken);

                        ChannelManager.getInstance().requestPlayerInfoByChannelID(getName(), kakaoPlayerId, connectToChannelListener);
                    } else {
                        // Stale values are cleared before the login UI opens, so a failed or
                        // cancelled login leaves nothing stored for setChannel to pick up.
                        ChannelDataManager.setConnectedChannelID(activity, getName(), null);
                        ChannelDataManager.setChannelToken(activity, getName(), null);

                        KGSessionForCustomUI.login(activity, KGIdpProfile.KGIdpCode.Kakao, new KGResultCallback<Void>() {
                            @Override
                            public void onResult(KGResult<Void> result) {
                                if (result.isSuccess()) {

                                    String kakaoPlayerId = KGLocalPlayer.getCurrentPlayer().getPlayerId();
                                    String kakaoAccessToken = KGSession.getAccessToken();
                                    KGIdpProfile kakaoIdpProfile = KGLocalPlayer.getCurrentPlayer().getIdpProfile();

                                    if (TextUtils.isEmpty(kakaoPlayerId)) {
                                        Log.e(TAG, "Kakao playerId is empty.");
                                        if (connectToChannelListener != null) {
                                            Result connectResult = new Result(196609, -1301104, "Kakao playerId is empty.");
                                            connectToChannelListener.onConnect(connectResult, new ArrayList<>());
                                        }

                                        return;
                                    }

                                    if (TextUtils.isEmpty(kakaoAccessToken)) {
                                        Log.e(TAG, "Kakao accessToken is empty.");
                                        if (connectToChannelListener != null) {
                                            Result connectResult = new Result(196609, -1301105, "Kakao accessToken is empty.");
                                            connectToChannelListener.onConnect(connectResult, new ArrayList<>());
                                        }

                                        return;
                                    }

                                    if (kakaoIdpProfile == null) {
                                        Log.e(TAG, "Kakao idpProfile is null.");
                                        if (connectToChannelListener != null) {
                                            Result connectResult = new Result(196609, -1301106, "Kakao idpProfile is null.");
                                            connectToChannelListener.onConnect(connectResult, new ArrayList<>());
                                        }

                                        return;
                                    }

                                    ChannelDataManager.setConnectedChannelID(activity, getName(), kakaoPlayerId);
                                    ChannelDataManager.setChannelToken(activity, getName(), kakaoAccessToken);

                                    ChannelManager.getInstance().requestPlayerInfoByChannelID(getName(), kakaoPlayerId, connectToChannelListener);

                                } else if (result.getCode() == 1001 || result.getCode() == 2001 || result.getCode() == 2004) {
                                    Log.e(TAG, result.getMessage());
                                    if (connectToChannelListener != null) {
                                        Result connectResult = new Result("KAKAO_DOMAIN", 65539, result.getCode(), result.getMessage());
                                        connectToChannelListener.onConnect(connectResult, new ArrayList<>());
                                    }

                                    return;
                                } else if (result.getCode() == 403) {
                                    Log.e(TAG, result.getMessage());
                                    if (connectToChannelListener != null) {
                                        Result connectResult = new Result("KAKAO_DOMAIN", 65537, result.getCode(), result.getMessage());
                                        connectToChannelListener.onConnect(connectResult, new ArrayList<>());
                                    }

                                    return;
                                } else if (result.getCode() == 9001) {
                                    Log.e(TAG, result.getMessage());
                                    if (connectToChannelListener != null) {
                                        Result connectResult = new Result(131073, "User Cancelled");
                                        connectToChannelListener.onConnect(connectResult, new ArrayList<>());
                                    }

                                    return;
                                } else {
                                    Log.e(TAG, result.getMessage());
                                    if (connectToChannelListener != null) {
                                        Result connectResult = new Result("KAKAO_DOMAIN", 65537, result.getCode(), result.getMessage());
                                        connectToChannelListener.onConnect(connectResult, new ArrayList<>());
                                    }

                                    return;
                                }
                            }
                        });
                    }
                } else {
                    // A failed start distinguishes only the 1001, 2001 and 2004 group; 403 and
                    // 9001 fall into the else and are reported with 65537 instead of the dedicated
                    // handling used after login.
                    if (result.getCode() == 1001 || result.getCode() == 2001 || result.getCode() == 2004) {
                        Log.e(TAG, result.getMessage());
                        if (connectToChannelListener != null) {
                            Result connectResult = new Result("KAKAO_DOMAIN", 65539, result.getCode(), result.getMessage());
                            connectToChannelListener.onConnect(connectResult, new ArrayList<>());
                        }

                        return;
                    } else {
                        Log.e(TAG, result.getMessage());
                        if (connectToChannelListener != null) {
                            Result connectResult = new Result("KAKAO_DOMAIN", 65537, result.getCode(), result.getMessage());
                            connectToChannelListener.onConnect(connectResult, new ArrayList<>());
                        }

                        return;
                    }
                }
            }
        });
    }

    /**
     * Silent variant of signIn that never opens the login UI: it succeeds only if the started
     * session is already logged in, and it reports success itself without calling ChannelManager.
     */
    @Override
    public void autoSignIn(final Session.ChannelSignInListener channelSignInListener) {

        // Failure codes here use the -1302xxx range, while the null-Activity case below reuses
        // -1301003 from signIn.
        if (!Utils.containsClass(PACKAGE_NAME)) {
            Log.e(TAG, "Kakao SDK not found.");
            if (channelSignInListener != null) {
                channelSignInListener.onChannelSignIn(new Result(196611, -1302100, "Kakao SDK not found."), getName());
            }
            return;
        }

        // start for login
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Activity is null.");
            if (channelSignInListener != null) {
                channelSignInListener.onChannelSignIn(new Result(196610, -1301003, "Activity is null."), getName());
            }
            return;
        }

        // Same one-time version report as in signIn, sent before the session starts.
        if(isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
            ZalvovanLog.sendNewVersion("Kakao_v3", VERSION, ConfigurationImpl.getInstance().getGameCode());
        }

        KGSession.start(activity, new KGResultCallback<Void>() {
            @Override
            public void onResult(KGResult<Void> result) {
                if (result.isSuccess()) {
                    if (KGSession.isLoggedIn()) {
                        String kakaoPlayerId = KGLocalPlayer.getCurrentPlayer().getPlayerId();
                        String kakaoAccessToken = KGSession.getAccessToken();
                        KGIdpProfile kakaoIdpProfile = KGLocalPlayer.getCurrentPlayer().getIdpProfile();

                        if (TextUtils.isEmpty(kakaoPlayerId)) {
                            Log.e(TAG, "Kakao playerId is empty.");
                            if (channelSignInListener != null) {
                                Result autoSignInResult = new Result(196609, -1302102, "Kakao playerId is empty.");
                                channelSignInListener.onChannelSignIn(autoSignInResult, getName());
                            }

                            return;
                        }

                        if (TextUtils.isEmpty(kakaoAccessToken)) {
                            Log.e(TAG, "Kakao accessToken is empty.");
                            if (channelSignInListener != null) {
                                Result autoSignInResult = new Result(196609, -1302103, "Kakao accessToken is empty.");
                                channelSignInListener.onChannelSignIn(autoSignInResult, getName());
                            }

                            return;
                        }

                        if (kakaoIdpProfile == null) {
                            Log.e(TAG, "Kakao idpProfile is null.");
                            if (channelSignInListener != null) {
                                Result autoSignInResult = new Result(196609, -1302104, "Kakao idpProfile is null.");
                                channelSignInListener.onChannelSignIn(autoSignInResult, getName());
                            }

                            return;
                        }

                        ChannelDataManager.setConnectedChannelID(activity, getName(), kakaoPlayerId);
                        ChannelDataManager.setChannelToken(activity, getName(), kakaoAccessToken);

                        // Success is reported directly with getName(); no player info is fetched,
                        // unlike signIn.
                        if (channelSignInListener != null) {
                            Result autoSignInResult = new Result(0, "Success");
                            channelSignInListener.onChannelSignIn(autoSignInResult, getName());
                        }
                    } else {
                        // Not being logged in is treated as a failure, and the stored ID and token
                        // are cleared so setChannel cannot reuse them.
                        Log.e(TAG, "Kakao autoSignIn fail.");
                        ChannelDataManager.setConnectedChannelID(activity, getName(), null);
                        ChannelDataManager.setChannelToken(activity, getName(), null);

                        if (channelSignInListener != null) {
                            Result autoSignInResult = new Result(65537, -1302101, "Kakao autoSignIn fail.");
                            channelSignInListener.onChannelSignIn(autoSignInResult, getName());
                        }
                    }

                    return;
                } else if (result.getCode() == 1001 || result.getCode() == 2001 || result.getCode() == 2004) {
                    Log.e(TAG, result.getMessage());
                    if (channelSignInListener != null) {
                        Result autoSignInResult = new Result("KAKAO_DOMAIN", 65539, result.getCode(), result.getMessage());
                        channelSignInListener.onChannelSignIn(autoSignInResult, getName());
                    }

                    return;
                } else if (result.getCode() == 403) {
                    Log.e(TAG, result.getMessage());
                    if (channelSignInListener != null) {
                        Result autoSignInResult = new Result("KAKAO_DOMAIN", 65537, result.getCode(), result.getMessage());
                        channelSignInListener.onChannelSignIn(autoSignInResult, getName());
                    }

                    return;
                } else if (result.getCode() == 9001) {
                    Log.e(TAG, result.getMessage());
                    if (channelSignInListener != null) {
                        Result autoSignInResult = new Result(131073, "User Cancelled");
                        channelSignInListener.onChannelSignIn(autoSignInResult, getName());
                    }

                    return;
                } else {
                    Log.e(TAG, result.getMessage());
                    if (channelSignInListener != null) {
                        Result autoSignInResult = new Result("KAKAO_DOMAIN", 65537, result.getCode(), result.getMessage());
                        channelSignInListener.onChannelSignIn(autoSignInResult, getName());
                    }

                    return;
                }
            }
        });
    }

    /**
     * Stored channel data is cleared whatever the logout result, so a failed logout still leaves
     * no ID or token on this side.
     */
    @Override
    public void signOut(final Session.DisconnectFromChannelListener disconnectFromChannelListener) {

        if (!Utils.containsClass(PACKAGE_NAME)) {
            Log.e(TAG, "Kakao SDK not found.");
            if (disconnectFromChannelListener != null) {
                disconnectFromChannelListener.onDisconnect(new Result(196611, -1303100, "Kakao SDK not found."));
            }
            return;
        }

        // start for logout
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Activity is null.");
            if (disconnectFromChannelListener != null) {
                disconnectFromChannelListener.onDisconnect(new Result(196610, -1303003, "Activity is null."));
            }
            return;
        }

        KGSessionForCustomUI.logout(activity, new KGResultCallback<Void>() {
            @Override
            public void onResult(KGResult<Void> result) {

                // The application context is fetched inside the callback rather than reusing the
                // captured activity, so storage is cleared even if that activity has since gone
                // away.
                Context context = ActivityManager.getInstance().getApplicationContext();
                ChannelDataManager.setConnectedChannelID(context, getName(), null);
                ChannelDataManager.setChannelToken(context, getName(), null);

                // A failed logout keeps the SDK's own code and message, wrapped with
                // "KAKAO_DOMAIN" and 65537.
                if (result.isSuccess()) {
                    if (disconnectFromChannelListener != null) {
                        Result disconnectResult = new Result(0, "Success");
                        disconnectFromChannelListener.onDisconnect(disconnectResult);
                    }
                } else {
                    if (disconnectFromChannelListener != null) {
                        Result disconnectResult = new Result("KAKAO_DOMAIN", 65537, result.getCode(), result.getMessage());
                        disconnectFromChannelListener.onDisconnect(disconnectResult);
                    }
                }
            }
        });
    }

    /**
     * Binds the signed-in channel account to a game user on the auth server and reports one
     * onConnect, always with an empty list; it relies on signIn or autoSignIn having stored the
     * token and channel ID first.
     */
    @Override
    public void setChannel(final String gameUserId, final String pairToken, String nmCode, final Session.ConnectToChannelListener connectToChannelListener) {
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Activity is null.");
            if (connectToChannelListener != null) {
                connectToChannelListener.onConnect(new Result(196610, -1304003, "Activity is null."), new ArrayList<>());
            }
            return;
        }

        // If no sign-in stored them, both values are null and are put into the parameter map as
        // nulls.
        String accessToken = ChannelDataManager.getChannelToken(activity, getName());
        String channelPlayerID = ChannelDataManager.getConnectedChannelID(activity, getName());

        Map<String, String> additionalParams = new HashMap<>();
        additionalParams.put("kakao_access_token", accessToken);
        // These two lookups go through the cached asset configuration, parsing the asset if the
        // cache has not been filled yet.
        additionalParams.put("kakao_client_id", getKakaoSdkConfiguration(activity, KEY_APP_ID));
        additionalParams.put("kakao_client_secret", getKakaoSdkConfiguration(activity, KEY_APP_SECRET));
        additionalParams.put("kakao_game_user_id", channelPlayerID);

        // The SDK version is read reflectively from a static field, hence get(null);
        // String.valueOf turns a null field into the text "null", which the check below filters
        // out, so kakao_sdkver is only sent when a real version string is present.
        if (Utils.containsClass("com.teltarix.version.SDKVersion")) {
            try {
                Class kakaoVersionJavaClass = Class.forName("com.teltarix.version.SDKVersion");
                if (kakaoVersionJavaClass != null && kakaoVersionJavaClass.getField("version") != null) {
                    String kakaoVersion = String.valueOf(kakaoVersionJavaClass.getField("version").get(null));
                    if (!TextUtils.isEmpty(kakaoVersion) && !kakaoVersion.equalsIgnoreCase("null")) {
                        additionalParams.put("kakao_sdkver", kakaoVersion);
                    }
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        // When the transport succeeds, the body must be JSON holding resultCode, resultMessage and
        // errorCode; resultCode 200 gives Result(0, "Success"), and any other value, for example
        // 401 with errorCode 5, gives a 65538 Result whose message lists errorCode 5 and
        // resultCode 401 with the message text.
        HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String receivePacket) {
                if (result.isSuccess()) {
                    try {

                        JSONObject response = new JSONObject(receivePacket);
                        // getInt and getString throw when a key is missing, so a body without
                        // errorCode fails as JSONException with -1304004 even when resultCode is
                        // 200.
                        int resultCode = response.getInt("resultCode");
                        String resultMessage = response.getString("resultMessage");
                        int errorCode = response.getInt("errorCode");

                        if (200 == resultCode) {
                            result = new Result(0, "Success");
                        } else {
                            result = new Result(65538, "Zalvovan Auth Server errorCode : " + errorCode + ", resultCode : " + resultCode + ", resultMessage : " + resultMessage);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        result = new Result(196613, -1304004, e.getMessage());
                    }
                }

                // When the transport itself fails, the Result from HttpAsyncTask is passed through
                // unchanged.
                if (connectToChannelListener != null) {
                    connectToChannelListener.onConnect(result, new ArrayList<>());
                }
            }
        };

        // The server URL comes from the session's "authUrl" entry, and the device key is sent as
        // the CP user ID.
        String strServerURL = SessionImpl.getInstance().getUrl("authUrl");
        String strCpCode = Configuration.getGameCode();
        String strCpUserID = SessionImpl.getInstance().getDeviceKey();
        String strChannelCode = getCode();
        String strGameUserID = gameUserId;
        String strNmLoginKey = pairToken;
        String strAndroidID = Utils.getAndroidID(activity);

        // Argument order must match ChannelNetwork.setChannel: params, URL, channel code, nmCode,
        // game code, game user ID, CP user ID, login key, Android ID, listener.
        ChannelNetwork.setChannel(additionalParams, strServerURL, strChannelCode, nmCode, strCpCode, strGameUserID, strCpUserID, strNmLoginKey, strAndroidID, httpAsyncTaskListener);

    }

    /**
     * Returns the cached value for key, parsing the asset kakao_game_sdk_configuration.xml first
     * if the key is not cached; each START_TAG named configuration, matched case-insensitively,
     * adds its key and value attributes, so <configuration key="appId" value="123"/> caches
     * "appId" to "123". Returns null if the key is not in the file or the asset cannot be read.
     */
    private String getKakaoSdkConfiguration(Context context, String key) {
        if (kakaoSdkConfiguration.containsKey(key) == false) {
            AssetManager assetManager = context.getAssets();
            InputStream inputStream;

            try {
                inputStream = assetManager.open("kakao_game_sdk_configuration.xml");
                // The buffer is sized from available() and filled with a single read() call, whose
                // return value is ignored; the whole asset is assumed to arrive in that one read.
                int size = inputStream.available();
                byte[] buffer = new byte[size];
                inputStream.read(buffer);
                inputStream.close();
                // No charset is given, so the platform default is used, which is UTF-8 on Android.
                String inputData = new String(buffer);

                XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = pullParserFactory.newPullParser();

                parser.setInput(new StringReader(inputData));

                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    // Reset for every event, so only START_TAG events ever read a name.
                    String elementName = null;

                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            elementName = parser.getName();
                            if (TextUtils.isEmpty(elementName) == false && elementName.equalsIgnoreCase("configuration")) {
                                // A later element with the same key overwrites an earlier one; an
                                // element without a key attribute is stored under a null key,
                                // which HashMap accepts.
                                kakaoSdkConfiguration.put(parser.getAttributeValue(null, "key"), parser.getAttributeValue(null, "value"));

                                Log.d(TAG, parser.getAttributeValue(null, "key"));
                            }
                            break;
                    }

                    eventType = parser.next();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
        }

        return kakaoSdkConfiguration.get(key);
    }

    /**
     * Compares the persisted version with VERSION and, on a mismatch, writes VERSION and returns
     * true, so the next call returns false; for example, a stored "1.0.0" returns true once and
     * false afterwards.
     */
    boolean isNewVersion(Context context) {
        boolean isNewVersion = false;
        if ((KakaoDataManager.getVersion(context).equals(VERSION)) == false) {
            KakaoDataManager.setVersion(context, VERSION);
            isNewVersion = true;
        }
        return isNewVersion;
    }
}

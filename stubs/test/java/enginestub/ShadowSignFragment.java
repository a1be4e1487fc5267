// Stand-in for the game's C++ side of SignFragment (its natives): records each call with its arguments.
package enginestub;

import com.zalvovan.koongyacm.SignFragment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SignFragment.class)
public class ShadowSignFragment {
    @Implementation
    protected static void ackBaseTermsOfService(boolean successful) {
        NativeRecord.record("SignFragment.ackBaseTermsOfService", successful);
    }

    @Implementation
    protected static void ackLBTermsOfService(boolean successful) {
        NativeRecord.record("SignFragment.ackLBTermsOfService", successful);
    }

    @Implementation
    protected static void ackSession(boolean successful) {
        NativeRecord.record("SignFragment.ackSession", successful);
    }

    @Implementation
    protected static void reqVerifyRM() {
        NativeRecord.record("SignFragment.reqVerifyRM");
    }

    @Implementation
    protected static void ackSignIn(boolean successful, String strPlayer, String strToken, String strKakaoId, String strLocCountryCode, String strJoinCountryCode, String strTimeZone, String strRegion) {
        NativeRecord.record("SignFragment.ackSignIn", successful, strPlayer, strToken, strKakaoId, strLocCountryCode, strJoinCountryCode, strTimeZone, strRegion);
    }

    @Implementation
    protected static void setPlayerID(String playerId) {
        NativeRecord.record("SignFragment.setPlayerID", playerId);
    }

    @Implementation
    protected static void setGameToken(String gameToken) {
        NativeRecord.record("SignFragment.setGameToken", gameToken);
    }

    @Implementation
    protected static void ackChannelAutoSignIn(int code, String ChannelName) {
        NativeRecord.record("SignFragment.ackChannelAutoSignIn", code, ChannelName);
    }

    @Implementation
    protected static void ackGetPushNotification(boolean serviceInfo, boolean advertise, boolean night, boolean gameEvent) {
        NativeRecord.record("SignFragment.ackGetPushNotification", serviceInfo, advertise, night, gameEvent);
    }

    @Implementation
    protected static void ackSetPushNotification(boolean successful) {
        NativeRecord.record("SignFragment.ackSetPushNotification", successful);
    }

    @Implementation
    protected static void ackCommonLog(String strInfo) {
        NativeRecord.record("SignFragment.ackCommonLog", strInfo);
    }

    @Implementation
    protected static void ackGameReview(boolean usedRewards) {
        NativeRecord.record("SignFragment.ackGameReview", usedRewards);
    }

    @Implementation
    protected static void saveLocalPushSend(int sec, int sendId) {
        NativeRecord.record("SignFragment.saveLocalPushSend", sec, sendId);
    }

    @Implementation
    protected static void ackKoongyaTVClose() {
        NativeRecord.record("SignFragment.ackKoongyaTVClose");
    }

    @Implementation
    protected static void reqShowWebView(int webType) {
        NativeRecord.record("SignFragment.reqShowWebView", webType);
    }
}

// Stand-in for the game's C++ side of KakaoFragment (its natives): records each call with its arguments.
package enginestub;

import com.zalvovan.koongyacm.KakaoFragment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(KakaoFragment.class)
public class ShadowKakaoFragment {
    @Implementation
    protected static void setGameToken(String token) {
        NativeRecord.record("KakaoFragment.setGameToken", token);
    }

    @Implementation
    protected static void setPlayerID(String playerID) {
        NativeRecord.record("KakaoFragment.setPlayerID", playerID);
    }

    @Implementation
    protected static void setKakaoID(String uuid) {
        NativeRecord.record("KakaoFragment.setKakaoID", uuid);
    }

    @Implementation
    protected static void ackDisconnect(long code) {
        NativeRecord.record("KakaoFragment.ackDisconnect", code);
    }

    @Implementation
    protected static void ackConnect(int code, int linkCode, String pid1, String pid2) {
        NativeRecord.record("KakaoFragment.ackConnect", code, linkCode, pid1, pid2);
    }

    @Implementation
    protected static void ackConnectOptionLoadChannel(int code) {
        NativeRecord.record("KakaoFragment.ackConnectOptionLoadChannel", code);
    }

    @Implementation
    protected static void ackConnectOptionCreateChannel(int code) {
        NativeRecord.record("KakaoFragment.ackConnectOptionCreateChannel", code);
    }

    @Implementation
    protected static void setMyInfo(String playerId, String uuid, String nickname, String thumbnailUrl, boolean isAllowedMessage, String memberKey) {
        NativeRecord.record("KakaoFragment.setMyInfo", playerId, uuid, nickname, thumbnailUrl, isAllowedMessage, memberKey);
    }

    @Implementation
    protected static void setUpdatedAppFriendInfo(String playerId, String uuid, String nickname, String thumbnailUrl, boolean isAllowedMessage, String memberKey) {
        NativeRecord.record("KakaoFragment.setUpdatedAppFriendInfo", playerId, uuid, nickname, thumbnailUrl, isAllowedMessage, memberKey);
    }

    @Implementation
    protected static void setUpdatedNonAppFriendInfo(String playerId, String uuid, String nickname, String thumbnailUrl, boolean isAllowedMessage, String memberKey) {
        NativeRecord.record("KakaoFragment.setUpdatedNonAppFriendInfo", playerId, uuid, nickname, thumbnailUrl, isAllowedMessage, memberKey);
    }

    @Implementation
    protected static void setAppFriendInfo(String playerId, String uuid, String nickname, String thumbnailUrl, boolean isAllowedMessage, String memberKey) {
        NativeRecord.record("KakaoFragment.setAppFriendInfo", playerId, uuid, nickname, thumbnailUrl, isAllowedMessage, memberKey);
    }

    @Implementation
    protected static void setNonAppFriendInfo(String playerId, String uuid, String nickname, String thumbnailUrl, boolean isAllowedMessage, String memberKey) {
        NativeRecord.record("KakaoFragment.setNonAppFriendInfo", playerId, uuid, nickname, thumbnailUrl, isAllowedMessage, memberKey);
    }

    @Implementation
    protected static void ackMyInfo(int result) {
        NativeRecord.record("KakaoFragment.ackMyInfo", result);
    }

    @Implementation
    protected static void ackFriendInfoList(long code) {
        NativeRecord.record("KakaoFragment.ackFriendInfoList", code);
    }

    @Implementation
    protected static void ackNonAppFriendInfoList(long code, int totalCount) {
        NativeRecord.record("KakaoFragment.ackNonAppFriendInfoList", code, totalCount);
    }

    @Implementation
    protected static void ackFriendInfoListUpdate(long code) {
        NativeRecord.record("KakaoFragment.ackFriendInfoListUpdate", code);
    }

    @Implementation
    protected static void ackNonAppFriendInfoListUpdate(long code, int totalCount) {
        NativeRecord.record("KakaoFragment.ackNonAppFriendInfoListUpdate", code, totalCount);
    }

    @Implementation
    protected static void ackShowAllowMessageSettingView(long code, boolean isAllowedMessage) {
        NativeRecord.record("KakaoFragment.ackShowAllowMessageSettingView", code, isAllowedMessage);
    }

    @Implementation
    protected static void ackSendInviteMessage(long code) {
        NativeRecord.record("KakaoFragment.ackSendInviteMessage", code);
    }

    @Implementation
    protected static void ackSendGameMessage(long code) {
        NativeRecord.record("KakaoFragment.ackSendGameMessage", code);
    }

    @Implementation
    protected static void ackSendDeepLinkMessage(long code) {
        NativeRecord.record("KakaoFragment.ackSendDeepLinkMessage", code);
    }
}

// Stand-in for the KG SDK's Kakao profile and Kakao friends service (the Kakao game SDK, not served by
// any registry): a Kakao account (UUID issued here, nickname, thumbnail URL, allowed-message flag), and
// the signed-in player's invitable (non-app) friends, kept in memory and seeded by plain calls.
// loadInvitableFriendProfiles(count, next, size) lists at most count friends, the page of size of them
// from offset next. A player who is not a Kakao Talk user gets 7202.
package com.teltarix;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class KGKakaoProfile extends KGIdpProfile {
    /** The SDK's code for a player who is not a Kakao Talk user. */
    public static final int NOT_KAKAO_TALK_USER = 7202;
    /** The SDK's code for a call that needs a signed-in player. */
    public static final int NOT_LOGGED_IN = 401;

    public static class KGKakaoFriendsResponse {
        private final List<KGKakaoProfile> friendList;
        private final int totalCount;

        KGKakaoFriendsResponse(List<KGKakaoProfile> friendList, int totalCount) {
            this.friendList = friendList;
            this.totalCount = totalCount;
        }

        public List<KGKakaoProfile> getFriendList() {
            return friendList;
        }

        public int getTotalCount() {
            return totalCount;
        }
    }

    private static final List<KGKakaoProfile> invitableFriends = new ArrayList<>();
    private static boolean talkUser = true;

    private final String uuid = UUID.randomUUID().toString();
    private final String nickname;
    private final String thumbnailImageUrl;
    private boolean allowedMessage;

    public KGKakaoProfile(String idpUserId, String nickname, String thumbnailImageUrl, boolean allowedMessage) {
        super(idpUserId);
        this.nickname = nickname;
        this.thumbnailImageUrl = thumbnailImageUrl;
        this.allowedMessage = allowedMessage;
    }

    /** The profile a Kakao login issues. */
    KGKakaoProfile(String idpUserId) {
        this(idpUserId, "kakao" + idpUserId, "", true);
    }

    public String getUUID() {
        return uuid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getThumbnailImageUrl() {
        return thumbnailImageUrl;
    }

    public boolean isAllowedMessage() {
        return allowedMessage;
    }

    void setAllowedMessage(boolean allowedMessage) {
        this.allowedMessage = allowedMessage;
    }

    public static void loadInvitableFriendProfiles(int count, int next, int size, KGResultCallback<KGKakaoFriendsResponse> callback) {
        KGResult<KGKakaoFriendsResponse> result = checkTalkUser();
        if (result == null && (count < 0 || next < 0 || size < 0)) {
            result = KGResult.getResult(4000, "invalid paging " + count + "/" + next + "/" + size);
        }
        if (result == null) {
            synchronized (invitableFriends) {
                int total = Math.min(count, invitableFriends.size());
                int from = Math.min(next, total);
                List<KGKakaoProfile> page = new ArrayList<>(invitableFriends.subList(from, Math.min(total, from + size)));
                result = KGResult.getSuccessResult(new KGKakaoFriendsResponse(page, total));
            }
        }
        KGSession.answer(callback, result);
    }

    /** Null when a player is signed in and uses Kakao Talk, else the failure to answer. */
    static <T> KGResult<T> checkTalkUser() {
        if (KGLocalPlayer.getCurrentPlayer() == null) {
            return KGResult.getResult(NOT_LOGGED_IN, "not logged in");
        }
        if (!talkUser) {
            return KGResult.getResult(NOT_KAKAO_TALK_USER, "not a Kakao Talk user");
        }
        return null;
    }

    /** Run/test seeding: a Kakao friend of the player who does not play the game. */
    public static void addInvitableFriend(KGKakaoProfile friend) {
        synchronized (invitableFriends) {
            invitableFriends.add(friend);
        }
    }

    /** Run/test seeding: whether the signed-in player uses Kakao Talk (true unless set). */
    public static void setKakaoTalkUser(boolean isTalkUser) {
        talkUser = isTalkUser;
    }

    /** Run/test seeding: no friends, a Kakao Talk user. */
    public static void reset() {
        synchronized (invitableFriends) {
            invitableFriends.clear();
        }
        talkUser = true;
    }
}

// Stand-in for the KG SDK's player directory (the Kakao game SDK, not served by any registry): the
// signed-in player's Kakao friends who play the game, each a player id with a Kakao profile, kept in
// memory and seeded by plain calls.
package com.teltarix;

import java.util.ArrayList;
import java.util.List;

public class KGPlayer {
    private static final List<KGPlayer> friends = new ArrayList<>();

    private final String playerId;
    private final KGIdpProfile idpProfile;

    public KGPlayer(String playerId, KGKakaoProfile idpProfile) {
        this.playerId = playerId;
        this.idpProfile = idpProfile;
    }

    public String getPlayerId() {
        return playerId;
    }

    public KGIdpProfile getIdpProfile() {
        return idpProfile;
    }

    public static void loadFriendPlayers(KGResultCallback<List<KGPlayer>> callback) {
        KGResult<List<KGPlayer>> result = KGKakaoProfile.checkTalkUser();
        if (result == null) {
            synchronized (friends) {
                result = KGResult.getSuccessResult(new ArrayList<>(friends));
            }
        }
        KGSession.answer(callback, result);
    }

    /** Run/test seeding: a Kakao friend of the player who plays the game. */
    public static void addFriend(KGPlayer friend) {
        synchronized (friends) {
            friends.add(friend);
        }
    }

    /** Run/test seeding: no friends. */
    public static void reset() {
        synchronized (friends) {
            friends.clear();
        }
    }
}

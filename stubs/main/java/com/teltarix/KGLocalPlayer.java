// Stand-in for the KG SDK's signed-in player (not served by any registry): the player KGSession holds,
// with the ids its login issued.
package com.teltarix;

public class KGLocalPlayer {
    private final String playerId;
    private final String memberKey;
    private final KGIdpProfile idpProfile;

    KGLocalPlayer(String playerId, String memberKey, KGIdpProfile idpProfile) {
        this.playerId = playerId;
        this.memberKey = memberKey;
        this.idpProfile = idpProfile;
    }

    /** The signed-in player, null when nobody is signed in. */
    public static KGLocalPlayer getCurrentPlayer() {
        return KGSession.currentPlayer();
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getMemberKey() {
        return memberKey;
    }

    public KGIdpProfile getIdpProfile() {
        return idpProfile;
    }
}

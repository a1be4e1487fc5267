// Stand-in for the KG SDK's identity-provider profile (not served by any registry): the IdP account of
// the signed-in player, with the user id its login issued.
package com.teltarix;

public class KGIdpProfile {
    public enum KGIdpCode {
        Kakao
    }

    private final String idpUserId;

    public KGIdpProfile(String idpUserId) {
        this.idpUserId = idpUserId;
    }

    /** The signed-in player's IdP profile, null when nobody is signed in. */
    public static KGIdpProfile getLocalIdpProfile() {
        KGLocalPlayer player = KGLocalPlayer.getCurrentPlayer();
        return player != null ? player.getIdpProfile() : null;
    }

    public String getIdpUserId() {
        return idpUserId;
    }
}

// Stand-in for the KG SDK's promotion service (not reachable here): a promotion with its apply type,
// landscape image and link. apply() records the apply for the signed-in player; with nobody signed
// in the service refuses it (403).
package com.teltarix.promotion;

import android.os.Handler;
import android.os.Looper;

import com.teltarix.KGLocalPlayer;
import com.teltarix.KGResult;
import com.teltarix.KGResultCallback;

import java.util.ArrayList;
import java.util.List;

public class KGPromotionData {
    public enum KGPromotionApplyType {
        SHOW, CLICK
    }

    private final KGPromotionApplyType applyType;
    private final String landscapeImageUrl;
    private final String linkUrl;
    private final List<String> appliedPlayerIds = new ArrayList<>();

    public KGPromotionData(KGPromotionApplyType applyType, String landscapeImageUrl, String linkUrl) {
        this.applyType = applyType;
        this.landscapeImageUrl = landscapeImageUrl;
        this.linkUrl = linkUrl;
    }

    public KGPromotionApplyType getApplyType() {
        return applyType;
    }

    public String getLandscapeImageUrl() {
        return landscapeImageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public synchronized KGResult<Void> apply() {
        KGLocalPlayer player = KGLocalPlayer.getCurrentPlayer();
        if (player == null) {
            return KGResult.getResult(403, "not signed in");
        }
        appliedPlayerIds.add(player.getPlayerId());
        return KGResult.getSuccessResult();
    }

    public void apply(final KGResultCallback<Void> callback) {
        final KGResult<Void> result = apply();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
        }
    }

    /** The players this promotion was applied for, in order. */
    public synchronized List<String> getAppliedPlayerIds() {
        return new ArrayList<>(appliedPlayerIds);
    }

    @Override
    public String toString() {
        return "KGPromotionData{" + applyType + ", " + landscapeImageUrl + ", " + linkUrl + "}";
    }
}

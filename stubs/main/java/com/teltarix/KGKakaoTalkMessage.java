// Stand-in for the KG SDK's Kakao Talk messages (the Kakao game SDK and Kakao Talk, not served by any
// registry): messages sent to a friend's profile are kept in memory, where a run or test reads them;
// a friend who does not allow messages gets MESSAGE_NOT_ALLOWED. The allow-message setting view
// answers the signed-in player's flag after the choice a run or test made for it.
package com.teltarix;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class KGKakaoTalkMessage {
    /** The SDK's refusal for a receiver who does not allow messages. */
    public static final int MESSAGE_NOT_ALLOWED = 7001;

    /** One message as sent: "invite" or "game", the receiver's UUID, the template and its arguments. */
    public static class SentMessage {
        public final String type;
        public final String uuid;
        public final String templateId;
        public final Map<String, String> templateArgs;

        SentMessage(String type, String uuid, String templateId, Map<String, String> templateArgs) {
            this.type = type;
            this.uuid = uuid;
            this.templateId = templateId;
            this.templateArgs = new LinkedHashMap<>(templateArgs);
        }

        @Override
        public String toString() {
            return type + " to " + uuid + " " + templateId + templateArgs;
        }
    }

    private static final List<SentMessage> sent = new ArrayList<>();
    private static Boolean nextChoice = null;

    public static void showAllowMessageSettingView(Activity activity, KGResultCallback<Boolean> callback) {
        KGResult<Boolean> result = KGKakaoProfile.checkTalkUser();
        if (result == null) {
            KGKakaoProfile profile = (KGKakaoProfile) KGLocalPlayer.getCurrentPlayer().getIdpProfile();
            if (nextChoice != null) {
                profile.setAllowedMessage(nextChoice);
                nextChoice = null;
            }
            result = KGResult.getSuccessResult(profile.isAllowedMessage());
        }
        KGSession.answer(callback, result);
    }

    public static void sendNewInviteMessage(KGKakaoProfile receiver, String templateId, Map<String, String> templateArgs, KGResultCallback<Boolean> callback) {
        send("invite", receiver, templateId, templateArgs, callback);
    }

    public static void sendNewGameMessage(KGKakaoProfile receiver, String templateId, Map<String, String> templateArgs, KGResultCallback<Boolean> callback) {
        send("game", receiver, templateId, templateArgs, callback);
    }

    private static void send(String type, KGKakaoProfile receiver, String templateId, Map<String, String> templateArgs, KGResultCallback<Boolean> callback) {
        KGResult<Boolean> result = KGKakaoProfile.checkTalkUser();
        if (result == null && (receiver == null || templateId == null || templateId.isEmpty())) {
            result = KGResult.getResult(4000, "no receiver or template");
        } else if (result == null && !receiver.isAllowedMessage()) {
            result = KGResult.getResult(MESSAGE_NOT_ALLOWED, receiver.getNickname() + " does not allow messages");
        } else if (result == null) {
            synchronized (sent) {
                sent.add(new SentMessage(type, receiver.getUUID(), templateId, templateArgs));
            }
            result = KGResult.getSuccessResult(true);
        }
        KGSession.answer(callback, result);
    }

    /** The messages sent so far. */
    public static List<SentMessage> getSentMessages() {
        synchronized (sent) {
            return new ArrayList<>(sent);
        }
    }

    /** Run/test seeding: what the player picks in the next setting view (allow or not). */
    public static void setNextAllowMessageChoice(boolean allow) {
        nextChoice = allow;
    }

    /** Run/test seeding: nothing sent. */
    public static void reset() {
        synchronized (sent) {
            sent.clear();
        }
        nextChoice = null;
    }
}

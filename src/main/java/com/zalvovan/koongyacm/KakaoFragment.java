/*
 * Bridges native code to the session, player, profile and message SDK classes through static entry
 * points. Native code calls a req* method, whose body is queued through
 * mainActivity.threadsafe_C2J and calls the SDK. The SDK callback then returns data to native
 * through set* calls, each queued with threadsafe_J2C, and closes with one ack* call that carries
 * the result code. State is shared in static fields: getInstance must have stored mainActivity
 * first, and reqConnect's conflict branch saves the options that the two ConnectOption methods
 * later select from. The friend-list methods cache profiles that the message senders look up by
 * UUID, while the Update variants fill staging lists that changeKakaoFriends promotes.
 */
package com.zalvovan.koongyacm;

import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.teltarix.KGKakaoProfile;
import com.teltarix.KGKakaoTalkMessage;
import com.teltarix.KGLocalPlayer;
import com.teltarix.KGPlayer;
import com.teltarix.KGResult;
import com.teltarix.KGResultCallback;
import com.teltarix.KGSessionForCustomUI;
import com.zalvovan.Result;
import com.zalvovan.Session;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Instances carry no state; every member is static, so all callers share one set of cached lists
 * and one registered activity.
 */
public class KakaoFragment {

    /**
     * Written only by reqConnect's conflict branch and read by reqConnectOptionLoadChannel (index
     * 1) and reqConnectOptionCreateChannel (index 0), so those two require a prior conflict
     * result; a later conflict overwrites it.
     */
    private static List<Session.ChannelConnectOption> channelConnectOption_;

    private static final String TAG = KakaoFragment.class.getName();
    /**
     * Active app-friend cache, read by reqSendGameMessage and reqSendDeepLinkMessage; replaced by
     * reqFriendInfoList (null on failure) or by changeKakaoFriends.
     */
    private static List<KGPlayer>                appFriendInfoList_ = null;
    /**
     * Active invitable-friend cache built page by page by reqNonAppFriendInfoList and searched by
     * reqSendInviteMessage.
     */
    private static List<KGKakaoProfile>         nonAppFriendInfoList_ = null;

    /**
     * Staging counterparts filled by the Update methods; they stay out of use until
     * changeKakaoFriends moves them into the active fields and nulls them.
     */
    private static List<KGPlayer>         updatedAppFriendInfoList_ = null;
    private static List<KGKakaoProfile> updatedNonAppFriendInfoList_ = null;
    /**
     * Set by getInstance and used to queue every request and every native call; only reqConnect
     * and reqDisconnect test it for null, so the other req methods expect getInstance to have run.
     */
    private static AppActivity                                        mainActivity;
    private static GoogleSignInClient                       googleSignInClient = null;

    /**
     * Each call returns a new, empty object, so the lasting effect is overwriting the static
     * mainActivity: the last activity passed is the one used.
     */
    public static KakaoFragment getInstance(AppActivity main) {
        KakaoFragment instance = new KakaoFragment();
        mainActivity = main;
        return instance;
    }

    /**
     * This connects the Session to the teltaRix channel. It returns without sending any ack if no
     * activity has been registered through getInstance.
     */
    public static void reqConnect() {
        if(mainActivity == null)
            return;

        mainActivity.threadsafe_C2J(() -> {
            Session session = Session.getInstance();

            // The channel name here must match the one passed to getChannelID in the success
            // paths, or the Kakao ID sent to native would belong to another channel.
            session.connectToChannel(
                    "teltaRix",
                    new Session.ConnectToChannelListener() {
                        @Override
                        public void onConnect(Result result, List<Session.ChannelConnectOption> options) {
                            // On success the three IDs are queued before ackConnect, so native
                            // already holds them when the ack arrives.
                            if (result.isSuccess()) {
                                Log.i(TAG, "Kakao reqConnectToChannel Success");

                                // The getters run when the queued lambda executes, not when it is
                                // queued, so native receives the session values current at that
                                // moment.
                                mainActivity.threadsafe_J2C(() -> setPlayerID(session.getPlayerID()));
                                mainActivity.threadsafe_J2C(() -> setGameToken(session.getGameToken()));
                                mainActivity.threadsafe_J2C(() -> setKakaoID(session.getChannelID("teltaRix")));
                                mainActivity.threadsafe_J2C(() -> ackConnect(result.getCode(), result.getDetailCode(), "", ""));

                            } else if(result.getCode() == 131073) {
                                // Code 131073 is acknowledged as -1, -1 instead of the raw code
                                // and detail code, giving native a value that no other branch here
                                // sends.
                                Log.i(TAG, "Kakao reqConnectToChannel Cancel");
                                mainActivity.threadsafe_J2C(() -> ackConnect(-1, -1, "", ""));
                            } else if(result.getCode() == 327683 ||
                                    result.getCode() == 327682) {
                                // Account conflict: report both candidate players so the user can choose
                                Log.i(TAG, "Kakao reqConnectToChannel Option");

                                // The list is kept for the follow-up select call; nothing here
                                // clears it after selection.
                                channelConnectOption_ = options;
                                // The conflict branch reads two entries, so it relies on the SDK
                                // returning at least two options for these codes; index 0 (the
                                // signed-in player) and index 1 (the player the channel is bound
                                // to) are reported to native in that order as pid1 and pid2.
                                final Session.ChannelConnectOption aOption = channelConnectOption_.get(0);
                                final Session.ChannelConnectOption bOption = channelConnectOption_.get(1);

                                mainActivity.threadsafe_J2C(() -> ackConnect(result.getCode(), result.getDetailCode(), aOption.getPlayerID(), bOption.getPlayerID()));
                            } else {
                                Log.i(TAG, "Kakao reqConnect Fail");
                                // Any other failure passes both SDK codes through unchanged, with
                                // empty player IDs.
                                mainActivity.threadsafe_J2C(() -> ackConnect(result.getCode(), result.getDetailCode(), "", ""));
                            }
                        }
                    }
            );
        });
    }

    /**
     * Resolves a conflict by selecting the option at index 1, the player the channel is bound to
     * according to reqConnect. It needs channelConnectOption_ from a conflict result, resends the
     * session IDs on success, and always ends with one ack.
     */
    public static void reqConnectOptionLoadChannel() {
        mainActivity.threadsafe_C2J(() -> {
            Session session = Session.getInstance();

            session.selectChannelConnectOption(channelConnectOption_.get(1), new Session.SelectChannelConnectOptionListener() {
                @Override
                public void onSelect(Result result) {
                    if(result.isSuccess()) {
                        Log.i(TAG, "Kakao reqConnectOptionLoadChannel Success.");
                        // The selection may change the session's player, so all three IDs are sent
                        // again before the ack.
                        mainActivity.threadsafe_J2C(() -> setPlayerID(session.getPlayerID()));
                        mainActivity.threadsafe_J2C(() -> setGameToken(session.getGameToken()));
                        mainActivity.threadsafe_J2C(() -> setKakaoID(session.getChannelID("teltaRix")));
                    } else {
                        Log.i(TAG, "Kakao reqConnectOptionLoadChannel Fail.");
                    }

                    // Sent in both branches, after the set* calls on success, so native gets
                    // exactly one ack per request.
                    mainActivity.threadsafe_J2C(() -> ackConnectOptionLoadChannel(result.getCode()));
                }
            });
        });
    }

    /**
     * Same flow as reqConnectOptionLoadChannel but for the other option, ending with its own ack.
     */
    public static void reqConnectOptionCreateChannel() {
        mainActivity.threadsafe_C2J(() -> {
            Session session = Session.getInstance();

            // This selects the option at index 0, the one reported to native as pid1 by
            // reqConnect: the signed-in player, to whom the channel then moves.
            session.selectChannelConnectOption(channelConnectOption_.get(0), new Session.SelectChannelConnectOptionListener() {
                @Override
                public void onSelect(Result result) {
                    if(result.isSuccess()) {
                        Log.i(TAG, "Kakao reqConnectOptionCreateChannel Success.");
                        mainActivity.threadsafe_J2C(() -> setPlayerID(session.getPlayerID()));
                        mainActivity.threadsafe_J2C(() -> setGameToken(session.getGameToken()));
                        mainActivity.threadsafe_J2C(() -> setKakaoID(session.getChannelID("teltaRix")));
                    } else {
                        Log.i(TAG, "Kakao reqConnectOptionCreateChannel Fail.");
                    }

                    // Queued for both outcomes with the raw SDK code; the success-path IDs are
                    // queued first.
                    mainActivity.threadsafe_J2C(() -> ackConnectOptionCreateChannel(result.getCode()));
                }
            });
        });
    }

    /**
     * Logs out through KGSessionForCustomUI rather than Session and reports the result code either
     * way. None of the cached friend lists or connect options are cleared here.
     */
    public static void reqDisconnect() {
        if(mainActivity == null)
            return;

        mainActivity.threadsafe_C2J(() -> KGSessionForCustomUI.logout(mainActivity, new KGResultCallback<Void>() {
            @Override
            public void onResult(KGResult<Void> result) {
                if(result.isSuccess()) {
                    Log.i(TAG, "Kakao reqDisconnect Success.");
                } else {
                    Log.i(TAG, "Kakao reqDisconnect Fail.");
                }

                mainActivity.threadsafe_J2C(() -> ackDisconnect(result.getCode()));
            }
        }));
    }

    /**
     * Reads the current player synchronously and sends its profile, then acks 0; with no current
     * player it acks 1 and sends no info.
     */
    public static void reqMyInfo() {
        mainActivity.threadsafe_C2J(() -> {
            KGLocalPlayer player = KGLocalPlayer.getCurrentPlayer();

            if(player != null) {
                Log.i(TAG, "Kakao reqMyInfo Success.");
                // The cast requires the current player's IdP profile to be a KGKakaoProfile.
                final KGKakaoProfile profile = (KGKakaoProfile) player.getIdpProfile();
                // The player ID and member key come from the player object; UUID, nickname,
                // thumbnail and message permission come from its profile.
                mainActivity.threadsafe_J2C(() -> setMyInfo(player.getPlayerId(), profile.getUUID(), profile.getNickname(), profile.getThumbnailImageUrl(), profile.isAllowedMessage(), player.getMemberKey()));
                mainActivity.threadsafe_J2C(() -> ackMyInfo(0));
            } else {
                Log.i(TAG, "Kakao reqMyInfo Fail.");
                mainActivity.threadsafe_J2C(() -> ackMyInfo(1));
            }
        });
    }

    /**
     * Loads app friends into the active cache and streams each to native before one ack.
     */
    public static void reqFriendInfoList() {
        mainActivity.threadsafe_C2J(() -> KGPlayer.loadFriendPlayers(new KGResultCallback<List<KGPlayer>>() {
            @Override
            public void onResult(KGResult<List<KGPlayer>> result) {
                // Cleared before the result check, so a failed load leaves the cache null and
                // later game or deep-link sends find no receiver.
                appFriendInfoList_ = null;

                if(result.isSuccess()) {
                    Log.i(TAG, "Kakao reqFriendInfoList Success.");

                    appFriendInfoList_ = result.getContent();

                    for (final KGPlayer friend : result.getContent()) {
                        final KGKakaoProfile profile = (KGKakaoProfile) friend.getIdpProfile();
                        // App friends go to native with empty thumbnail and member-key strings,
                        // unlike setMyInfo, which fills both.
                        mainActivity.threadsafe_J2C(() -> setAppFriendInfo(friend.getPlayerId(), profile.getUUID(), profile.getNickname(), "", profile.isAllowedMessage(), ""));
                    }

                    // Queued after every per-friend call, so native can take the ack as the end of
                    // the list.
                    mainActivity.threadsafe_J2C(() -> ackFriendInfoList(result.getCode()));
                } else if (result.getCode() == 7202) {
                    // Code 7202 gets the same ack as other failures, only without the failure log;
                    // the cache stays null either way.
                    mainActivity.threadsafe_J2C(() -> ackFriendInfoList(result.getCode()));
                } else {
                    Log.i(TAG, "Kakao reqFriendInfoList Fail.");
                    mainActivity.threadsafe_J2C(() -> ackFriendInfoList(result.getCode()));
                }
            }
        }));
    }

    /**
     * Pages through invitable friends; count, next and size go to loadInvitableFriendProfiles
     * unchanged. A call with next 0 starts a fresh cache, and later pages append to it. For
     * example, next 0 returning 3 profiles and then another page returning 2 leaves 5 cached
     * profiles.
     */
    public static void reqNonAppFriendInfoList(int count, final int next, int size) {
        mainActivity.threadsafe_C2J(() -> KGKakaoProfile.loadInvitableFriendProfiles(count, next, size, new KGResultCallback<KGKakaoProfile.KGKakaoFriendsResponse>() {
            @Override
            public void onResult(KGResult<KGKakaoProfile.KGKakaoFriendsResponse> result) {
                // The reset happens before the success check, so a failed first page leaves an
                // empty list rather than the previous profiles.
                if(next == 0) {
                    nonAppFriendInfoList_ = null;
                    nonAppFriendInfoList_ = new ArrayList<>();
                }

                if(result.isSuccess()) {
                    Log.i(TAG, "Kakao reqNonAppFriendInfoList Success.");

                    KGKakaoProfile.KGKakaoFriendsResponse response = result.getContent();

                    // Profiles are cached before native is told about them, so an invite issued
                    // right after this page's ack can find them.
                    for(int i=0; i<response.getFriendList().size(); i++) {
                        nonAppFriendInfoList_.add(response.getFriendList().get(i));
                    }

                    for (final KGKakaoProfile friend : response.getFriendList()) {
                        mainActivity.threadsafe_J2C(() -> setNonAppFriendInfo("", friend.getUUID(), friend.getNickname(), friend.getThumbnailImageUrl(), friend.isAllowedMessage(), ""));
                    }

                    // The total count from the response lets native judge whether more pages
                    // remain; both failure branches report 0.
                    mainActivity.threadsafe_J2C(() -> ackNonAppFriendInfoList(result.getCode(), response.getTotalCount()));
                } else if(result.getCode() == 7202) {
                    Log.i(TAG, "Kakao reqNonAppFriendInfoList not kakao talk.");
                    mainActivity.threadsafe_J2C(() -> ackNonAppFriendInfoList(result.getCode(), 0));
                } else {
                    Log.i(TAG, "Kakao reqNonAppFriendInfoList Fail.");
                    mainActivity.threadsafe_J2C(() -> ackNonAppFriendInfoList(result.getCode(), 0));
                }
            }
        }));
    }

    public static void reqShowAllowMessageSettingView() {
        mainActivity.threadsafe_C2J(() -> KGKakaoTalkMessage.showAllowMessageSettingView(mainActivity, new KGResultCallback<Boolean>() {
            @Override
            public void onResult(KGResult<Boolean> result) {
                // Forwards the result code and the Boolean content of the settings view as the
                // allowed-message flag.
                mainActivity.threadsafe_J2C(() -> ackShowAllowMessageSettingView(result.getCode(), result.getContent()));
            }
        }));
    }

    /**
     * Sends an invite using template "15679" with one key/value argument to a friend found in the
     * invitable cache by UUID.
     */
    public static void reqSendInviteMessage(final String uuid, final String key, final String value) {
        mainActivity.threadsafe_C2J(() -> {
            Map<String, String> templateArgs = new LinkedHashMap<>();
            templateArgs.put(key, value);
            KGKakaoProfile friendsProfile = null;
            boolean isExistFriend = false;

            // The invite target must be a profile cached by reqNonAppFriendInfoList. If the UUID
            // is not found, or no listing has run yet, native receives code 1 and no message is
            // sent.
            for(int i=0; nonAppFriendInfoList_ != null && i<nonAppFriendInfoList_.size(); i++) {
                // friendsProfile ends up as the last profile inspected even without a match; the
                // isExistFriend flag keeps a non-matching profile from being sent to.
                friendsProfile = nonAppFriendInfoList_.get(i);
                if(friendsProfile.getUUID().equals(uuid)) {
                    isExistFriend = true;
                    break;
                }
            }

            if(isExistFriend == true)
            {
                KGKakaoTalkMessage.sendNewInviteMessage(friendsProfile, "15679", templateArgs, new KGResultCallback<Boolean>() {
                    @Override
                    public void onResult(KGResult<Boolean> result) {
                        if(result.isSuccess()) {
                            Log.i(TAG, "Kakao reqSendInviteMessage Success.");
                        } else {
                            Log.i(TAG, "Kakao reqSendInviteMessage Fail.");
                            if (result.getCode() != 7101 &&
                                    result.getCode() != 7002 &&
                                    result.getCode() != 7001) {
                                result.getCode();
                            }
                        }

                        // Native receives the SDK code on both success and failure.
                        mainActivity.threadsafe_J2C(() -> ackSendInviteMessage(result.getCode()));
                    }
                });
            } else {
                mainActivity.threadsafe_J2C(() -> ackSendInviteMessage(1));
            }
        });
    }

    /**
     * Sends a game message using the fixed template "15678" with one argument to an app friend
     * from the active cache, which reqFriendInfoList or changeKakaoFriends filled.
     */
    public static void reqSendGameMessage(String uuid, String key, String value) {
        mainActivity.threadsafe_C2J(() -> {
            KGKakaoProfile friendsProfile = null;
            // The profile is looked up among cached app friends. If no UUID matches, or the list
            // is empty or was never loaded, friendsProfile stays null and the SDK is handed no
            // receiver.
            for(int i=0; appFriendInfoList_ != null && i<appFriendInfoList_.size(); i++) {
                // Each cached player's IdP profile is cast to KGKakaoProfile to compare UUIDs.
                KGKakaoProfile profile = (KGKakaoProfile) appFriendInfoList_.get(i).getIdpProfile();
                if(profile.getUUID().equals(uuid)) {
                    friendsProfile = profile;
                    break;
                }
            }

            String templateId = "15678";
            Map<String, String> templateArgs = new LinkedHashMap<>();
            templateArgs.put(key, value);
            KGKakaoTalkMessage.sendNewGameMessage(friendsProfile, templateId, templateArgs, new KGResultCallback<Boolean>() {
                @Override
                public void onResult(KGResult<Boolean> result) {
                    if(result.isSuccess()) {
                        Log.i(TAG, "Kakao reqSendGameMessage Success.");
                    } else {
                        Log.i(TAG, "Kakao reqSendGameMessage Fail.");
                        if (result.getCode() != 7101 &&
                                result.getCode() != 7002 &&
                                result.getCode() != 7001) {
                            result.getCode();
                        }
                    }

                    // The ack carries the SDK code whichever branch logged.
                    mainActivity.threadsafe_J2C(() -> ackSendGameMessage(result.getCode()));
                }
            });
        });
    }

    /**
     * Works like reqSendGameMessage, but the url argument serves as the template ID and two
     * arguments are sent. The LinkedHashMap keeps key before key2; if key equals key2, the second
     * put replaces the first and only value2 is sent.
     */
    public static void reqSendDeepLinkMessage(final String uuid, final String url, final String key, final String value, final String key2, final String value2) {
        mainActivity.threadsafe_C2J(() -> {
            KGKakaoProfile friendsProfile = null;
            for(int i=0; appFriendInfoList_ != null && i<appFriendInfoList_.size(); i++) {
                KGKakaoProfile profile = (KGKakaoProfile) appFriendInfoList_.get(i).getIdpProfile();
                if(profile.getUUID().equals(uuid)) {
                    friendsProfile = profile;
                    break;
                }
            }

            // The caller-supplied url is passed where sendNewGameMessage takes its template ID.
            String templateId = url;
            Map<String, String> templateArgs = new LinkedHashMap<>();
            templateArgs.put(key, value);
            templateArgs.put(key2, value2);
            KGKakaoTalkMessage.sendNewGameMessage(friendsProfile, templateId, templateArgs, new KGResultCallback<Boolean>() {
                @Override
                public void onResult(KGResult<Boolean> result) {
                    if(result.isSuccess()) {
                        Log.i(TAG, "Kakao reqSendDeepLinkMessage Success.");
                    } else {
                        Log.i(TAG, "Kakao reqSendDeepLinkMessage Fail.");
                        if (result.getCode() != 7101 &&
                                result.getCode() != 7002 &&
                                result.getCode() != 7001) {
                            result.getCode();
                        }
                    }

                    mainActivity.threadsafe_J2C(() -> ackSendDeepLinkMessage(result.getCode()));
                }
            });
        });
    }

    /**
     * Same flow as reqFriendInfoList, but results go to the staging list and
     * setUpdatedAppFriendInfo, so the active cache used by the senders is untouched until
     * changeKakaoFriends.
     */
    public static void reqFriendInfoListUpdate() {
        mainActivity.threadsafe_C2J(() -> KGPlayer.loadFriendPlayers(new KGResultCallback<List<KGPlayer>>() {
            @Override
            public void onResult(KGResult<List<KGPlayer>> result) {
                updatedAppFriendInfoList_ = null;

                if(result.isSuccess()) {
                    Log.i(TAG, "Kakao reqFriendInfoListUpdate Success.");

                    updatedAppFriendInfoList_ = result.getContent();

                    for (final KGPlayer friend : result.getContent()) {
                        final KGKakaoProfile profile = (KGKakaoProfile) friend.getIdpProfile();
                        mainActivity.threadsafe_J2C(() -> setUpdatedAppFriendInfo(friend.getPlayerId(), profile.getUUID(), profile.getNickname(), "", profile.isAllowedMessage(), ""));
                    }

                    mainActivity.threadsafe_J2C(() -> ackFriendInfoListUpdate(result.getCode()));
                } else if (result.getCode() == 7202) {
                    mainActivity.threadsafe_J2C(() -> ackFriendInfoListUpdate(result.getCode()));
                } else {
                    Log.i(TAG, "Kakao reqFriendInfoListUpdate Fail.");
                    mainActivity.threadsafe_J2C(() -> ackFriendInfoListUpdate(result.getCode()));
                }
            }
        }));
    }

    /**
     * Paged like reqNonAppFriendInfoList with the same next==0 reset rule, but it fills the
     * staging list and reports through the Update natives.
     */
    public static void reqNonAppFriendInfoListUpdate(int count, final int next, int size) {
        mainActivity.threadsafe_C2J(() -> KGKakaoProfile.loadInvitableFriendProfiles(count, next, size, new KGResultCallback<KGKakaoProfile.KGKakaoFriendsResponse>() {
            @Override
            public void onResult(KGResult<KGKakaoProfile.KGKakaoFriendsResponse> result) {
                if(next == 0) {
                    updatedNonAppFriendInfoList_ = null;
                    updatedNonAppFriendInfoList_ = new ArrayList<>();
                }

                if(result.isSuccess()) {
                    Log.i(TAG, "Kakao reqNonAppFriendInfoListUpdate Success.");

                    KGKakaoProfile.KGKakaoFriendsResponse response = result.getContent();

                    for(int i=0; i<response.getFriendList().size(); i++) {
                        updatedNonAppFriendInfoList_.add(response.getFriendList().get(i));
                    }

                    for (final KGKakaoProfile friend : response.getFriendList()) {
                        mainActivity.threadsafe_J2C(() -> setUpdatedNonAppFriendInfo("", friend.getUUID(), friend.getNickname(), friend.getThumbnailImageUrl(), friend.isAllowedMessage(), ""));
                    }

                    // As in the non-update variant, failures report a total count of 0.
                    mainActivity.threadsafe_J2C(() -> ackNonAppFriendInfoListUpdate(result.getCode(), response.getTotalCount()));
                } else if(result.getCode() == 7202) {
                    Log.i(TAG, "Kakao reqNonAppFriendInfoListUpdate not kakao talk.");
                    mainActivity.threadsafe_J2C(() -> ackNonAppFriendInfoListUpdate(result.getCode(), 0));
                } else {
                    Log.i(TAG, "Kakao reqNonAppFriendInfoListUpdate Fail.");
                    mainActivity.threadsafe_J2C(() -> ackNonAppFriendInfoListUpdate(result.getCode(), 0));
                }
            }
        }));
    }

    /**
     * Promotes the staged lists to active and clears the staging fields. A staged list that was
     * never loaded turns its active list null, and a second call with nothing staged nulls both
     * active lists. No ack is sent to native.
     */
    public static void changeKakaoFriends() {
        mainActivity.threadsafe_C2J(() -> {
            appFriendInfoList_ = null;
            nonAppFriendInfoList_ = null;

            appFriendInfoList_ = updatedAppFriendInfoList_;
            nonAppFriendInfoList_ = updatedNonAppFriendInfoList_;

            updatedAppFriendInfoList_ = null;
            updatedNonAppFriendInfoList_ = null;
        });
    }

    public static native void setGameToken(String token);

    public static native void setPlayerID(String playerID);

    public static native void setKakaoID(String uuid);

    public static native void ackDisconnect(long code);

    /**
     * code and linkCode carry the SDK code and detail code, or -1 and -1 for code 131073; pid1 and
     * pid2 are non-empty only in the conflict branch.
     */
    public static native void ackConnect(int code, int linkCode, String pid1, String pid2);

    public static native void ackConnectOptionLoadChannel(int code);

    public static native void ackConnectOptionCreateChannel(int code);

    /**
     * Argument order shared by all set*Info natives: app-friend calls pass empty thumbnailUrl and
     * memberKey, and invitable-friend calls pass an empty playerId and memberKey.
     */
    public static native void setMyInfo(String playerId, String uuid, String nickname, String thumbnailUrl, boolean isAllowedMessage, String memberKey);

    public static native void setUpdatedAppFriendInfo(String playerId, String uuid, String nickname, String thumbnailUrl, boolean isAllowedMessage, String memberKey);

    public static native void setUpdatedNonAppFriendInfo(String playerId, String uuid, String nickname, String thumbnailUrl, boolean isAllowedMessage, String memberKey);

    public static native void setAppFriendInfo(String playerId, String uuid, String nickname, String thumbnailUrl, boolean isAllowedMessage, String memberKey);

    public static native void setNonAppFriendInfo(String playerId, String uuid, String nickname, String thumbnailUrl, boolean isAllowedMessage, String memberKey);

    /**
     * Receives 0 when a current player was found and 1 when none was.
     */
    public static native void ackMyInfo(int result);

    public static native void ackFriendInfoList(long code);

    /**
     * totalCount is the response's total on success and 0 on any failure.
     */
    public static native void ackNonAppFriendInfoList(long code, int totalCount);

    public static native void ackFriendInfoListUpdate(long code);

    public static native void ackNonAppFriendInfoListUpdate(long code, int totalCount);

    public static native void ackShowAllowMessageSettingView(long code, boolean isAllowedMessage);

    /**
     * Receives the SDK code, or 1 when the UUID was not found in the invitable cache.
     */
    public static native void ackSendInviteMessage(long code);

    public static native void ackSendGameMessage(long code);

    public static native void ackSendDeepLinkMessage(long code);
}

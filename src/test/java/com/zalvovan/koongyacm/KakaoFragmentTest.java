/*
 * Tests the Kakao bridge in KakaoFragment through the GameHarness helpers. Every test calls
 * session(), signIn() and connectKakao() in that order before any other Kakao request. Results are
 * checked through the calls the fragment records in NativeRecord, read by name with next, last or
 * calls. They are also checked against the state left in Session, KGLocalPlayer and the SDK
 * doubles. Messages can only go to profiles cached by the latest friend listing, and listings made
 * by the update requests take effect only after changeKakaoFriends.
 */
package com.zalvovan.koongyacm;

import static org.junit.Assert.assertEquals;

import com.teltarix.KGIdpProfile;
import com.teltarix.KGKakaoProfile;
import com.teltarix.KGKakaoTalkMessage;
import com.teltarix.KGLocalPlayer;
import com.teltarix.KGPlayer;
import com.teltarix.KGSession;
import com.teltarix.KGSessionForCustomUI;
import com.zalvovan.Session;
import com.zalvovan.core.ChannelManager;

import enginestub.NativeRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KakaoFragmentTest extends GameHarness {

    /**
     * Keeps only the call names, so the order test can compare the sequence without arguments.
     */
    private static List<String> names(List<NativeRecord.Call> calls) {
        List<String> names = new ArrayList<>();
        for (NativeRecord.Call call : calls) names.add(call.name);
        return names;
    }

    @Test
    public void connectSetsThePlayerBeforeTheAck() throws Exception {
        session();
        signIn();
        // The record is cleared right before connecting, so the unfiltered calls() list holds
        // exactly what the connect produced.
        NativeRecord.clear();
        assertEquals(Arrays.asList(0, 0, "", ""), connectKakao());
        // All three setters must come before ackConnect, so the engine already has the player when
        // the ack arrives.
        assertEquals(Arrays.asList("KakaoFragment.setPlayerID", "KakaoFragment.setGameToken", "KakaoFragment.setKakaoID", "KakaoFragment.ackConnect"),
                names(NativeRecord.calls()));
        Session session = Session.getInstance();
        // Each setter's first argument must match Session's player ID, Session's game token and
        // the SDK player's ID, in that order.
        assertEquals(Arrays.asList(session.getPlayerID(), session.getGameToken(), KGLocalPlayer.getCurrentPlayer().getPlayerId()),
                Arrays.asList(NativeRecord.calls().get(0).args.get(0), NativeRecord.calls().get(1).args.get(0), NativeRecord.calls().get(2).args.get(0)));
    }

    @Test
    public void connectCancelFailureAndConflictOptions() throws Exception {
        session();
        signIn();
        // The login double returns the given code on the next attempt. Code 9001 gives [-1, -1,
        // "", ""], while 4001 gives 65537 and echoes 4001 as the second element.
        KGSessionForCustomUI.setNextLoginResult(9001);
        assertEquals(Arrays.asList(-1, -1, "", ""), connectKakao());
        KGSessionForCustomUI.setNextLoginResult(4001);
        assertEquals(Arrays.asList(65537, 4001, "", ""), connectKakao());

        // the Kakao account is already bound to another player
        String me = Session.getInstance().getPlayerID();
        // The SDK session is resumed as kakao-7, and channel "24" binds that ID to another player,
        // so the next connect meets a conflict.
        KGSession.resumeSession("kakao-7", "token-7", new KGIdpProfile("idp-7"));
        ChannelManager.getInstance().bindChannel("24", "kakao-7", "player-other");
        // The conflict answer is 327682, followed by both players: the current one first and the
        // bound one second.
        assertEquals(Arrays.asList(327682, 0, me, "player-other"), connectKakao());
        // Loading the channel switches to the bound player, so the recorded setPlayerID and
        // Session both end up on player-other.
        KakaoFragment.reqConnectOptionLoadChannel();
        assertEquals(0, next("KakaoFragment.ackConnectOptionLoadChannel").get(0));
        assertEquals("player-other", NativeRecord.last("KakaoFragment.setPlayerID").args.get(0));
        assertEquals("player-other", Session.getInstance().getPlayerID());

        // A reset and a new sign-in give a different current player, which is used to try the
        // other option.
        Session.getInstance().resetSession();
        signIn();
        String newPlayer = Session.getInstance().getPlayerID();
        assertEquals(Arrays.asList(327682, 0, newPlayer, "player-other"), connectKakao());
        // Creating a channel keeps the current player instead of switching to the bound one.
        KakaoFragment.reqConnectOptionCreateChannel();
        assertEquals(0, next("KakaoFragment.ackConnectOptionCreateChannel").get(0));
        assertEquals(newPlayer, Session.getInstance().getPlayerID());
    }

    @Test
    public void disconnectAndMyInfo() throws Exception {
        session();
        signIn();
        connectKakao();
        KGLocalPlayer player = KGLocalPlayer.getCurrentPlayer();
        KGKakaoProfile profile = (KGKakaoProfile) player.getIdpProfile();
        KakaoFragment.reqMyInfo();
        // setMyInfo carries the player ID, UUID, nickname, an empty string, true and the member
        // key, in that order.
        assertEquals(Arrays.asList(player.getPlayerId(), profile.getUUID(), profile.getNickname(), "", true, player.getMemberKey()),
                next("KakaoFragment.setMyInfo"));
        assertEquals(0, next("KakaoFragment.ackMyInfo").get(0));

        KakaoFragment.reqDisconnect();
        // This ack is compared as the long 200L. assertEquals compares boxed objects, so an
        // Integer 200 would not match.
        assertEquals(200L, next("KakaoFragment.ackDisconnect").get(0));
        KakaoFragment.reqMyInfo();
        // After a disconnect there is no Kakao player, and reqMyInfo acks 1 instead of 0.
        assertEquals(1, next("KakaoFragment.ackMyInfo").get(0));
    }

    /**
     * The boolean controls whether the friend accepts messages, and the messages test relies on
     * this for its refusing friend.
     */
    private static KGKakaoProfile friend(String name, boolean allowsMessages) {
        return new KGKakaoProfile("idp-" + name, name, "https://img.example/" + name, allowsMessages);
    }

    /**
     * Argument 2 of the last call with that name is the nickname.
     */
    private static String lastNickname(String name) {
        return (String) NativeRecord.last(name).args.get(2);
    }

    @Test
    public void friendListsPageAndChange() throws Exception {
        session();
        signIn();
        connectKakao();
        // Sets up one app friend and three invitable friends, so that paging across the three can
        // be tested.
        KGPlayer.addFriend(new KGPlayer("p-ara", friend("Ara", true)));
        KGKakaoProfile[] invitable = {friend("Bo", true), friend("Chan", true), friend("Dami", true)};
        for (KGKakaoProfile profile : invitable) KGKakaoProfile.addInvitableFriend(profile);

        KakaoFragment.reqFriendInfoList();
        assertEquals(200L, next("KakaoFragment.ackFriendInfoList").get(0));
        assertEquals(Arrays.asList("p-ara", "Ara", ""), Arrays.asList(NativeRecord.last("KakaoFragment.setAppFriendInfo").args.get(0),
                lastNickname("KakaoFragment.setAppFriendInfo"), NativeRecord.last("KakaoFragment.setAppFriendInfo").args.get(3)));

        // Two requests read two friends at a time, starting from 0 and then from 2. Both ack 200
        // with a total of 3, and together they record three non-app friends, Dami last.
        KakaoFragment.reqNonAppFriendInfoList(10, 0, 2);
        assertEquals(Arrays.asList(200L, 3), next("KakaoFragment.ackNonAppFriendInfoList"));
        KakaoFragment.reqNonAppFriendInfoList(10, 2, 2);
        assertEquals(Arrays.asList(200L, 3), next("KakaoFragment.ackNonAppFriendInfoList"));
        assertEquals(3, NativeRecord.calls("KakaoFragment.setNonAppFriendInfo").size());
        assertEquals("Dami", lastNickname("KakaoFragment.setNonAppFriendInfo"));
        // Dami was cached by the second page, so the invite succeeds.
        KakaoFragment.reqSendInviteMessage(invitable[2].getUUID(), "k", "v");
        assertEquals(200L, next("KakaoFragment.ackSendInviteMessage").get(0));
        // a new listing starts over: the third friend is no longer cached
        KakaoFragment.reqNonAppFriendInfoList(10, 0, 2);
        next("KakaoFragment.ackNonAppFriendInfoList");
        KakaoFragment.reqSendInviteMessage(invitable[2].getUUID(), "k", "v");
        // A UUID that is not in the current cache always acks 1.
        assertEquals(1L, next("KakaoFragment.ackSendInviteMessage").get(0));

        // the updates are staged until changeKakaoFriends
        KGKakaoProfile eun = friend("Eun", true);
        KGPlayer.addFriend(new KGPlayer("p-eun", eun));
        KakaoFragment.reqFriendInfoListUpdate();
        assertEquals(200L, next("KakaoFragment.ackFriendInfoListUpdate").get(0));
        assertEquals("Eun", lastNickname("KakaoFragment.setUpdatedAppFriendInfo"));
        // This update listing takes all ten slots, and three non-app friends are staged.
        KakaoFragment.reqNonAppFriendInfoListUpdate(10, 0, 10);
        assertEquals(Arrays.asList(200L, 3), next("KakaoFragment.ackNonAppFriendInfoListUpdate"));
        assertEquals(3, NativeRecord.calls("KakaoFragment.setUpdatedNonAppFriendInfo").size());
        // The staged lists are swapped in here, so Dami can be invited again and Eun becomes a
        // game-message target.
        KakaoFragment.changeKakaoFriends();
        KakaoFragment.reqSendInviteMessage(invitable[2].getUUID(), "k", "v");
        assertEquals(200L, next("KakaoFragment.ackSendInviteMessage").get(0));
        KakaoFragment.reqSendGameMessage(eun.getUUID(), "k", "v");
        assertEquals(200L, next("KakaoFragment.ackSendGameMessage").get(0));
        // The two successful invites to Dami are sent messages 0 and 1, so Eun's game message is
        // at index 2.
        assertEquals(eun.getUUID(), KGKakaoTalkMessage.getSentMessages().get(2).uuid);

        // When the profile reports no KakaoTalk user, both listings ack 7202, and the non-app
        // listing reports 0 friends.
        KGKakaoProfile.setKakaoTalkUser(false);
        KakaoFragment.reqFriendInfoList();
        assertEquals(7202L, next("KakaoFragment.ackFriendInfoList").get(0));
        KakaoFragment.reqNonAppFriendInfoList(10, 0, 2);
        assertEquals(Arrays.asList(7202L, 0), next("KakaoFragment.ackNonAppFriendInfoList"));
    }

    @Test
    public void gameMessagesGoOnlyToAListedFriend() throws Exception {
        session();
        signIn();
        connectKakao();
        KGKakaoProfile ara = friend("Ara", true);
        KGPlayer.addFriend(new KGPlayer("p-ara", ara));
        // no friend list loaded yet (nothing staged either)
        KakaoFragment.changeKakaoFriends();
        // Since no list was loaded, even a real friend is refused: the game message acks 4000 and
        // the invite acks 1.
        KakaoFragment.reqSendGameMessage(ara.getUUID(), "gift", "heart");
        assertEquals(4000L, next("KakaoFragment.ackSendGameMessage").get(0));
        KakaoFragment.reqSendInviteMessage(ara.getUUID(), "k", "v");
        assertEquals(1L, next("KakaoFragment.ackSendInviteMessage").get(0));

        KakaoFragment.reqFriendInfoList();
        next("KakaoFragment.ackFriendInfoList");
        // After a listing, an unknown UUID still gets 4000 for both game and deep-link messages.
        KakaoFragment.reqSendGameMessage("no-such-uuid", "gift", "heart");
        assertEquals(4000L, next("KakaoFragment.ackSendGameMessage").get(0));
        KakaoFragment.reqSendDeepLinkMessage("no-such-uuid", "20001", "stage", "5", "item", "egg");
        assertEquals(4000L, next("KakaoFragment.ackSendDeepLinkMessage").get(0));
        // None of the refused requests in this test reached the message double.
        assertEquals(0, KGKakaoTalkMessage.getSentMessages().size());
    }

    @Test
    public void messages() throws Exception {
        session();
        signIn();
        connectKakao();
        // The double's next answer on the allow-message screen is false, and that answer comes
        // back as the second ack argument.
        KGKakaoTalkMessage.setNextAllowMessageChoice(false);
        KakaoFragment.reqShowAllowMessageSettingView();
        assertEquals(Arrays.asList(200L, false), next("KakaoFragment.ackShowAllowMessageSettingView"));

        KGKakaoProfile ara = friend("Ara", true);
        KGKakaoProfile quiet = friend("Quiet", false);
        KGPlayer.addFriend(new KGPlayer("p-ara", ara));
        KGKakaoProfile.addInvitableFriend(friend("Bo", true));
        KGKakaoProfile.addInvitableFriend(quiet);
        KakaoFragment.reqFriendInfoList();
        next("KakaoFragment.ackFriendInfoList");
        KakaoFragment.reqNonAppFriendInfoList(10, 0, 10);
        next("KakaoFragment.ackNonAppFriendInfoList");

        // Quiet is in the cache but refuses messages, so the ack is MESSAGE_NOT_ALLOWED widened to
        // a long.
        KakaoFragment.reqSendInviteMessage(quiet.getUUID(), "sender", "Koongya");
        assertEquals((long) KGKakaoTalkMessage.MESSAGE_NOT_ALLOWED, next("KakaoFragment.ackSendInviteMessage").get(0));
        KakaoFragment.reqSendInviteMessage("no-such-uuid", "sender", "Koongya");
        assertEquals(1L, next("KakaoFragment.ackSendInviteMessage").get(0));
        KakaoFragment.reqSendGameMessage(ara.getUUID(), "gift", "heart");
        assertEquals(200L, next("KakaoFragment.ackSendGameMessage").get(0));
        KakaoFragment.reqSendDeepLinkMessage(ara.getUUID(), "20001", "stage", "5", "item", "egg");
        assertEquals(200L, next("KakaoFragment.ackSendDeepLinkMessage").get(0));

        List<KGKakaoTalkMessage.SentMessage> sent = KGKakaoTalkMessage.getSentMessages();
        // Only the game message and the deep-link message were sent. The refused invite and the
        // unknown invite sent nothing.
        assertEquals(2, sent.size());
        // The game message uses template 15678 with its key and value as a map. The deep link uses
        // the given template 20001 and keeps the two pairs in order.
        assertEquals("game to " + ara.getUUID() + " 15678{gift=heart}", sent.get(0).toString());
        assertEquals("game to " + ara.getUUID() + " 20001{stage=5, item=egg}", sent.get(1).toString());
    }
}

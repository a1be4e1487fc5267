package com.zalvovan.log;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalvovan.Configuration;
import com.zalvovan.Session;
import com.zalvovan.core.LogImpl;
import com.zalvovan.koongyacm.AppActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Example: creates the session on AppActivity, signs in, connects the Kakao channel (a fresh
 * login on the KG stand-in) and sets a world, printing each answer and each platform log sent.
 * Input: -DgameCode, -Dzone, -Dmarket, -Dworld.
 */
@RunWith(RobolectricTestRunner.class)
public class ZalvovanLogStart {
    @Test
    public void run() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Absent properties fall back to GAME01, dev and googleplay.
        Configuration.setGameCode(System.getProperty("gameCode", "GAME01"));
        Configuration.setZone(System.getProperty("zone", "dev"));
        Configuration.setMarket(System.getProperty("market", "googleplay"));
        System.out.println("createSession: " + Session.createSession(activity));
        Session session = Session.getInstance();
        session.signIn(result -> System.out.println("signIn: " + result + ", player " + session.getPlayerID()));
        // The signIn answer arrives on the main looper, so the looper is idled before the channel
        // connect.
        shadowOf(Looper.getMainLooper()).idle();
        session.connectToChannel("teltaRix", (result, options) ->
                System.out.println("connectToChannel: " + result + ", Kakao id " + session.getChannelID("teltaRix")));
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing here clears the logs, so the printout also includes those sent by sign-in and
        // the connect.
        session.setWorld(System.getProperty("world", "1"));
        for (Map<String, Object> log : LogImpl.getInstance().getLogs()) {
            System.out.println("platform log: " + log);
        }
    }
}

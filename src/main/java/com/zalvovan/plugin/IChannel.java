/*
 * Declares what a channel implementation provides: identifying strings, option and configuration
 * checks, callbacks named after the Activity lifecycle, result and permission callbacks, and
 * sign-in, auto sign-in, sign-out and set-channel operations that report through Session's
 * listener types.
 */
package com.zalvovan.plugin;

import android.content.Intent;

import com.zalvovan.Session;

/**
 * A sign-in channel plug-in (for example KakaoImplVer3), registered with the session.
 */
public interface IChannel {
    String getName();

    String getIdKey();

    String getCode();

    boolean provideOption();

    boolean provideCancelOption();

    boolean checkConfiguration();

    void print();

    void initialize();

    void onActivityResult(int requestCode, int responseCode, Intent intent);

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onConfigurationChanged(android.content.res.Configuration newConfig);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void signIn(Session.ConnectToChannelListener connectToChannelListener);

    void autoSignIn(Session.ChannelSignInListener channelSignInListener);

    void signOut(Session.DisconnectFromChannelListener disconnectFromChannelListener);

    void setChannel(String gameUserId, String pairToken, String nmCode, Session.ConnectToChannelListener connectToChannelListener);
}

package com.zalvovan.koongyacm;

import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 * Static singleton that forwards IronSource rewarded-video callbacks to native code through
 * ackVideoAd.
 */
public class IronSourceFragment implements RewardedVideoListener {
    private static final String LOG_TAG = "IronSourceFragment";
    private static final String IRONSOURCE_APP_KEY = "YOUR_IRONSOURCE_APP_KEY";

    private static AppActivity mainActivity_ = null;
    private static IronSourceFragment fragment_ = null;

    /**
     * mainActivity_ is set only on the first call. Later calls return the same instance and ignore
     * their argument.
     */
    public static IronSourceFragment getInstance(AppActivity mainActivity) {
        if (fragment_ == null) {
            fragment_ = new IronSourceFragment();
            mainActivity_ = mainActivity;
        }

        return fragment_;
    }

    /**
     * IronSource SDK 초기화
     */
    public static void initializes() {
        // Needs getInstance to have been called first, because a null fragment_ would register a
        // null listener.
        AppActivity.threadsafe_C2J(() -> {
            IronSource.setRewardedVideoListener(fragment_);
            IronSource.init(mainActivity_, IRONSOURCE_APP_KEY);
            // The return value is discarded. Availability reaches native code through
            // onRewardedVideoAvailabilityChanged.
            IronSource.isRewardedVideoAvailable();
        });
    }

    /**
     * 리워드 동영상 광고 요청
     */
    public static void reqVideoAd(String placementName) {
        AppActivity.threadsafe_C2J(() -> {
            Log.i(LOG_TAG, "Video Play Req.");
            IronSource.showRewardedVideo(placementName);
        });
    }


    //=====================================
    // 미디에이션 관련 콜백 함수
    //=====================================

    public static native void ackVideoAd (String name, int errorCode, String errorMsg, String rewardName, int rewardAmount);

    /** This method will be invoked when the current Rewarded Video availability has changed */
    @Override
    public void onRewardedVideoAvailabilityChanged(boolean canShowRewardedVideo) {
        // Only the event name is sent, so the native side is not told the canShowRewardedVideo
        // value.
        mainActivity_.threadsafe_J2C(() -> ackVideoAd("onRewardedVideoAvailabilityChanged", 0, "", "", 0));
    }

    /** This method will be invoked when the Rewarded Video has started playing */
    @Override
    public void onRewardedVideoAdStarted() {
    }

    /** This method will be invoked when the Rewarded Video has finished playing */
    @Override
    public void onRewardedVideoAdEnded() {
    }

    /** This method will be invoked when the Rewarded Video of a specific placement has been watched entirely
     * and the user is eligible to get rewarded.
     */
    @Override
    public void onRewardedVideoAdRewarded(Placement rewardedVideoPlacement) {
        Log.i(LOG_TAG, "Video Play Success.");
        // Only this event carries the reward name and amount. Other events send "" and 0 for them.
        mainActivity_.threadsafe_J2C(() -> ackVideoAd("onRewardedVideoAdRewarded", 0, "",
                rewardedVideoPlacement.getRewardName(), rewardedVideoPlacement.getRewardAmount()));
    }

    /** This method will be invoked when the Rewarded Video failed to show with the reason in the error param */
    @Override
    public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
        Log.i(LOG_TAG, "Video Play Error.");
        // Failure is the only event with a nonzero error code and a message.
        mainActivity_.threadsafe_J2C(() -> ackVideoAd("onRewardedVideoAdShowFailed",
                ironSourceError.getErrorCode(), ironSourceError.getErrorMessage(), "", 0));
    }

    /** This method will be invoked when the Rewarded Video ad has been opened */
    @Override
    public void onRewardedVideoAdOpened() {
        Log.i(LOG_TAG, "Video Play Open.");
        mainActivity_.threadsafe_J2C(() -> ackVideoAd("onRewardedVideoAdOpened", 0, "", "", 0));
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.i(LOG_TAG, "Video Play Close.");
        mainActivity_.threadsafe_J2C(() -> ackVideoAd("onRewardedVideoAdClosed", 0, "", "", 0));
    }

    /** This method will be invoked when a specific placement of the Rewarded Video has been clicked */
    @Override
    public void onRewardedVideoAdClicked(Placement placement) {
        Log.i(LOG_TAG, "Video Play Click.");
        mainActivity_.threadsafe_J2C(() -> ackVideoAd("onRewardedVideoAdClicked", 0, "", "", 0));
    }

}

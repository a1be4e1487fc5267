/*
 * Chains a network lookup to a dialog. showRunorInstallGame posts the game code to the given URL
 * and passes the parsed package name, or null, to showRunOrInstall. That method builds either the
 * game's launch intent or a market intent and asks the user through an AlertDialog.
 */
package com.zalvovan.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.analytics.ReferralReceiver;
import com.zalvovan.network.HttpAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Dialogs the SDK shows over the game.
 */
public class DialogUtility {
    private static final String TAG = DialogUtility.class.getName();

    /**
     * Looks the game up through the game-info URL (its "packageName"), then offers to run it when
     * it is installed or to install it from the market, with the referral of adKey when it is not
     * 0. onDone runs on the UI thread once the offer is answered, or at once when the game is not
     * found.
     */
    public static void showRunorInstallGame(final Activity activity, String gameInfoUrl, final String gameCode, final int adKey, final Runnable onDone) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("gameCode", gameCode);

        HttpAsyncTask.post(gameInfoUrl, params, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String receivePacket) {
                String packageName = null;
                if (result.isSuccess() && !TextUtils.isEmpty(receivePacket)) {
                    try {
                        // optString with a null fallback leaves packageName null when the key is
                        // absent. A parse error or a failed request also leaves it null, which
                        // showRunOrInstall treats as not found.
                        packageName = new JSONObject(receivePacket).optString("packageName", null);
                    } catch (JSONException e) {
                        Log.w(TAG, "game info of " + gameCode + ": " + e);
                    }
                } else {
                    Log.w(TAG, "game info of " + gameCode + " not found: " + result);
                }

                showRunOrInstall(activity, packageName, adKey, onDone);
            }
        });
    }

    private static void showRunOrInstall(final Activity activity, String packageName, int adKey, final Runnable onDone) {
        // Also gives up when the activity is finishing by the time the response arrives, so no
        // dialog is attached to an activity that is going away.
        if (TextUtils.isEmpty(packageName) || activity.isFinishing()) {
            onDone.run();
            return;
        }

        Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        final boolean installed = null != launchIntent;
        String marketUrl = "market://details?id=" + packageName;
        final Intent intent = installed ? launchIntent
                : new Intent(Intent.ACTION_VIEW, Uri.parse(adKey != 0 ? ReferralReceiver.makeReferralUrl(marketUrl, adKey) : marketUrl));

        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(Utils.getStringId(activity, installed ? "nm_promotion_v2_run_game" : "nm_promotion_v2_install_game")))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // A missing handler, such as no market app, is only logged; onDone
                            // still runs through the dismiss listener.
                            Log.w(TAG, "cannot start " + intent);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    // Both buttons and a back press dismiss the dialog, so onDone runs once on
                    // every path after the dialog is shown.
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        onDone.run();
                    }
                })
                .show();
    }
}

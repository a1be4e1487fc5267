/*
 * Tests GVoiceFragment's microphone and speaker requests as the engine issues them. Each req* call
 * runs, the main looper idles, and NativeRecord.await waits for the matching GVoiceFragment ack
 * sent to native; the ack's first argument is the boolean answer. setUp clears NativeRecord so an
 * ack from an earlier request cannot satisfy a wait. Whether the audio permissions are granted
 * through the application shadow decides whether a request opens at once or asks for permission
 * first.
 */
package com.zalvovan.koongyacm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import enginestub.NativeRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GVoiceFragmentTest {
    /**
     * Both permissions are asked for together, so every result array in these tests has one entry
     * per permission.
     */
    private static final String[] AUDIO = {Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS};
    private AppActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        NativeRecord.clear();
    }

    /** Runs a request and answers the ack it sent (waiting for the GL thread), then forgets it. */
    private static Object ack(Runnable request, String name) throws InterruptedException {
        request.run();
        shadowOf(Looper.getMainLooper()).idle();
        NativeRecord.Call call = NativeRecord.await("GVoiceFragment." + name);
        assertNotNull(name, call);
        // After clearing, a later await on the same name cannot return this older call.
        NativeRecord.clear();
        return call.args.get(0);
    }

    @Test
    public void opensAndClosesMicAndSpeakerByTheEngineAnswer() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(AUDIO);
        assertEquals(true, ack(GVoiceFragment::reqOpenMic, "ackOpenMic"));
        // Opening a microphone that is already open answers false; closing twice behaves the same
        // way.
        assertEquals(false, ack(GVoiceFragment::reqOpenMic, "ackOpenMic"));
        assertEquals(true, ack(GVoiceFragment::reqCloseMic, "ackCloseMic"));
        assertEquals(false, ack(GVoiceFragment::reqCloseMic, "ackCloseMic"));

        assertEquals(true, ack(GVoiceFragment::reqOpenSpeaker, "ackOpenSpeaker"));
        // The first speaker open shows no toast; a second open answers false and shows a toast
        // with the expected text.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertEquals(false, ack(GVoiceFragment::reqOpenSpeaker, "ackOpenSpeaker"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("음성 채팅"));
        assertEquals(true, ack(GVoiceFragment::reqCloseSpeaker, "ackCloseSpeaker"));
    }

    @Test
    public void micAsksAndItsPermissionResultOpensOrRefuses() throws Exception {
        GVoiceFragment.reqOpenMic();
        shadowOf(Looper.getMainLooper()).idle();
        // Without the permissions, opening the microphone asks for them with request code 5
        // instead of answering.
        assertEquals(5, shadowOf(activity).getLastRequestedPermission().requestCode);

        // A denial without rationale answers false and shows an alert that mentions the settings;
        // once rationale is to be shown, a denial gives a toast instead.
        assertEquals(false, ack(() -> activity.onRequestPermissionsResult(5, AUDIO, new int[]{-1, -1}), "ackOpenMic"));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("[설정]"));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(AUDIO[0], true);
        assertEquals(false, ack(() -> activity.onRequestPermissionsResult(5, AUDIO, new int[]{-1, -1}), "ackOpenMic"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("거부"));
        // an interrupted request delivers no results: a refusal
        assertEquals(false, ack(() -> activity.onRequestPermissionsResult(5, new String[0], new int[0]), "ackOpenMic"));
        // The speaker's permission result is handed to the fragment itself, read from the
        // activity's gVoiceFragment field; an empty result is also a refusal.
        GVoiceFragment fragment = ReflectionHelpers.getField(activity, "gVoiceFragment");
        assertEquals(false, ack(() -> fragment.onRequestGVoiceSpeakerPermissionsResult(5, new String[0], new int[0]), "ackOpenSpeaker"));

        shadowOf(activity.getApplication()).grantPermissions(AUDIO);
        // Granted permissions with result 0 for both entries open the microphone.
        assertEquals(true, ack(() -> activity.onRequestPermissionsResult(5, AUDIO, new int[]{0, 0}), "ackOpenMic"));
    }
}

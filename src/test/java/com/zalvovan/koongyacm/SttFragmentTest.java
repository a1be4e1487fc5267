/*
 * Checks the speech-to-text fragment through the shadow speech recognizer that AppActivity
 * creates. Start listens in the default locale's language tag, and a result sends its first match
 * to the engine. Listening restarts after an empty result, a match, a no-match or a speech
 * timeout, and only while the fragment is not stopped or cancelled. A restart is detected by
 * destroying the recognizer before a callback and seeing whether a new startListening clears the
 * shadow's destroyed mark.
 */
package com.zalvovan.koongyacm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import enginestub.NativeRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SttFragmentTest {
    private SpeechRecognizer recognizer;
    private ShadowSpeechRecognizer shadow;

    /**
     * AppActivity's setup makes the recognizer, so the latest one the shadow saw is the
     * fragment's. NativeRecord is cleared so each test sees only its own engine calls.
     */
    @Before
    public void setUp() {
        Robolectric.buildActivity(AppActivity.class).setup();
        recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        shadow = shadowOf(recognizer);
        NativeRecord.clear();
    }

    /** The engine's calls of SttFragment's start, stop and cancel. */
    private static void call(String method) {
        // The method is called by name through reflection, then the main looper is idled so any
        // work it posts runs before the test goes on.
        ReflectionHelpers.callStaticMethod(SttFragment.class, method);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Whether the recognizer listens again after the given callback: the shadow marks the
     * recognizer destroyed on destroy() and clears the mark on the next startListening.
     */
    private boolean listensAgainAfter(Runnable callback) {
        recognizer.destroy();
        callback.run();
        shadowOf(Looper.getMainLooper()).idle();
        return !shadow.isDestroyed();
    }

    @Test
    public void listensSendsTheTopMatchAndListensAgain() throws Exception {
        call("start");
        assertEquals(Locale.getDefault().toLanguageTag(), shadow.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // a result with no recognition list sends nothing and listens again
        assertTrue(listensAgainAfter(() -> shadow.triggerOnResults(new Bundle())));

        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("사과", "사자")));
        assertTrue(listensAgainAfter(() -> shadow.triggerOnResults(results)));
        // The result call is awaited rather than read at once. Only the first of the two matches
        // reaches the engine.
        NativeRecord.Call result = NativeRecord.await("SttFragment.result");
        assertNotNull(result);
        assertEquals("사과", result.args.get(0));
    }

    @Test
    public void restartsOnlyAfterNoMatchAndTimeout() {
        call("start");
        assertTrue(listensAgainAfter(() -> shadow.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)));
        assertTrue(listensAgainAfter(() -> shadow.triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT)));
        // A network error does not restart listening, so the recognizer stays marked destroyed.
        assertFalse(listensAgainAfter(() -> shadow.triggerOnError(SpeechRecognizer.ERROR_NETWORK)));
    }

    @Test
    public void stopAndCancelEndTheRestarts() {
        call("start");
        // After stop, even a no-match error no longer restarts listening. After cancel, a result
        // with a match no longer restarts it either.
        call("stop");
        assertFalse(listensAgainAfter(() -> shadow.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)));
        call("start");
        call("cancel");
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("끝")));
        assertFalse(listensAgainAfter(() -> shadow.triggerOnResults(results)));
    }
}

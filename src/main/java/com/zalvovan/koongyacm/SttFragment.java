package com.zalvovan.koongyacm;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Bridges Android speech recognition to native code: recognized text goes out through result(),
 * and recognition restarts itself after each result or no-match/timeout error while bStartSTT
 * stays true.
 */
public class SttFragment implements RecognitionListener
{
    private final String TAG = SttFragment.class.getSimpleName();
    /**
     * Static, so each new instance replaces the activity and recognizer used by all static
     * methods.
     */
    private static AppActivity mainActivity;

    /********************************************************************************
     * Speech To Text 음성 인식을 이용하기 위한 변수 ↓.
     */
    static private SpeechRecognizer speechRecognizer;
    static private Intent intentSpeech;    //음성인식 intent 객체
    static private boolean bStartSTT;
    /********************************************************************************
     * Speech To Text 음성 인식을 이용하기 위한 변수 ↑.
     */


    public SttFragment(AppActivity activity, Locale locale)
    {
        mainActivity = activity;

        init(locale);
    }

    private static void start()
    {
        // Starting is done through threadsafe_C2J, and the flag is set before the call because
        // startSpeechToText() does nothing while bStartSTT is false.
        mainActivity.threadsafe_C2J(() -> {
            bStartSTT = true;
            startSpeechToText();
        });
    }

    private static void stop()
    {
        mainActivity.threadsafe_C2J(() -> {
            // Clearing the flag stops the automatic restarts in onResults and onError.
            bStartSTT = false;
            stopSpeechToText();
        });
    }

    private static void cancel()
    {
        mainActivity.threadsafe_C2J(() -> {
            bStartSTT = false;
            cancelSpeechToText();
        });
    }

    //Native Method
    public static native void result( String input );

    public void init(Locale locale)
    {
        /*********************************************************************************
         *	음성 인식 설정 ↓.
         */
        //음성 인식 객체 생성
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(mainActivity);
        //음성 녹음을 듣기 위한 listener 설정
        speechRecognizer.setRecognitionListener(this);

        //음성 녹음을 위한 intent 객체 생성
        //사용자가 음성을 입력할 수 있는 기본 string 형태의 language model 설정
        intentSpeech = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intentSpeech.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intentSpeech.putExtra(RecognizerIntent.EXTRA_LANGUAGE, locale.toLanguageTag());
        /*********************************************************************************
         *	음성 인식 설정 ↑.
         */
    }


    /********************************************************************************
     *	Speech to text Function ↓.
     */

    /**
     * 음성 인식을 시작한다.
     */
    public static void startSpeechToText()
    {
        // The bStartSTT check keeps the restarts in onResults and onError from reopening the
        // microphone after stop() or cancel().
        if(speechRecognizer != null && intentSpeech != null && bStartSTT == true)
            speechRecognizer.startListening(intentSpeech);
    }

    /**
     * 음성 인식을 중지한다.
     */
    public static void stopSpeechToText()
    {
        if(speechRecognizer != null)
            speechRecognizer.stopListening();
    }

    public static void cancelSpeechToText()
    {
        if(speechRecognizer != null)
            speechRecognizer.cancel();
    }

    /*******************************************************************************
     * RecognitionListener 를 구현하면서 override 함.
     * 들은 말을 DB에서 match 시킬 수 없어서, 틀렸다고 나오거나 오래 말하지 않는 등 인식에 problem 이 있는 경우에도 onError() callback 으로 측정됨.
     */
    @Override
    public void onReadyForSpeech(Bundle bundle) {
        // 음성 녹음 준비가 되면 호출된다.
        Log.d(TAG, "onReadyForSpeech");
    }

    @Override
    public void onBeginningOfSpeech() {
        // 사용자가 말을 시작하면 호출된다.
        Log.d(TAG, "onBeginningOfSpeech");
    }

    @Override
    public void onRmsChanged(float rmsdB) {
        Log.d(TAG, "onRmsChanged");
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
        // 더 많은 소리가 수신되면 호출된다.
        Log.d(TAG, "onBufferReceived");
    }

    @Override
    public void onEndOfSpeech() {
        // 사용자가 말하는 것이 멈추면 호출된다.
        // 따라서 더 이상 사용자가 말할 수 없다고 가정할 수 있다.
        Log.d(TAG, "onEndOfSpeech");

        // Only ends listening; bStartSTT is left unchanged, so onResults can still start the next
        // session.
        stopSpeechToText();
    }

    @Override
    public void onError(int error) {
        // 네트워크 또는 recognition error 가 발생할 시 호출된다.
        Log.d(TAG, "onError");

        if( error == SpeechRecognizer.ERROR_NO_MATCH || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT ) //못알아들었) || 시간내에 말하지않았음)
        {
            // The session is cancelled before restarting so a new startListening call does not
            // overlap the failed one; other error codes end recognition without a restart.
            cancelSpeechToText();
            startSpeechToText();
        }
    }

    @Override
    public void onResults(Bundle results) {
        // Recognize 의 결과가 담기면 호출된다.
        // Results 가 담긴 Bundle 을 argument 로 받는다.
        Log.d(TAG, "onResults");

        // This may be null or empty, and then nothing is sent; otherwise only the top candidate
        // is kept.
        ArrayList<String> matchs = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

        // The native callback goes through threadsafe_J2C rather than running directly on the
        // recognizer callback thread.
        if(matchs != null && !matchs.isEmpty())
            mainActivity.threadsafe_J2C(() -> result(matchs.get(0)));

        // Listening resumes right after each result unless bStartSTT has been cleared.
        startSpeechToText();
    }

    @Override
    public void onPartialResults(Bundle bundle) {
        // Partial recognition result 일부분이 사용가능 할 때 호출된다.
        // Partial results 가 담긴 Bundle 을 argument 로 받는다.
        Log.d(TAG, "onPartialResults");
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
        // Future event 을 reserve 하기 위한 API 이다.
        Log.d(TAG, "onEvent");
    }

    /********************************************************************************
     *	Speech to text Function ↑.
     */

}

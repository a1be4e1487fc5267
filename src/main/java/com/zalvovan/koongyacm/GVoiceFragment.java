/*
 * Bridges native game code to the GCloud voice engine to open and close the microphone and
 * speaker. Every req method returns at once until getInstance has stored the activity and
 * initialised the engine. Each one then runs its engine call through AppActivity.threadsafe_C2J
 * and reports the outcome through threadsafe_J2C to a matching native ack method. The activity
 * sits in a static field shared by all methods. Opening the mic first checks both audio
 * permissions and, if either is missing, hands off to checkMarshmallow to request them.
 */
package com.zalvovan.koongyacm;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.ContextThemeWrapper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tencent.gcloud.voice.GCloudVoiceEngine;

public class GVoiceFragment {
    /**
     * Static and shared by every method; null until the first getInstance call, which is what the
     * req guards test, and replaced by each later call.
     */
    private static AppActivity mainActivity = null;

    /**
     * The request type checkMarshmallow compares against; it is the only type that leads to a
     * permission request.
     */
    public static final int MIC = 1;

    /**
     * A new object is built on every call, but each call also overwrites the shared activity and
     * initialises the engine again.
     */
    public static GVoiceFragment getInstance(AppActivity activity) {
        GVoiceFragment fragment = new GVoiceFragment();
        mainActivity = activity;

        // The engine must be initialised before any Open or Close call, so the req methods depend
        // on this having run first.
        GCloudVoiceEngine.getInstance().init(mainActivity.getApplicationContext(), mainActivity);
        return fragment;
    }

    public static void reqOpenMic() {
        if(mainActivity == null)
            return;

        AppActivity.threadsafe_C2J(() -> {
            // Both RECORD_AUDIO and MODIFY_AUDIO_SETTINGS must be granted; if either is missing,
            // the engine is not touched.
            if ( (ContextCompat.checkSelfPermission(mainActivity.getApplicationContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) &&
                    (ContextCompat.checkSelfPermission(mainActivity.getApplicationContext(), Manifest.permission.MODIFY_AUDIO_SETTINGS) == PackageManager.PERMISSION_GRANTED) ) {
                int result = GCloudVoiceEngine.getInstance().OpenMic();
                // The engine call returns 0 on success; any other code is reported to native code
                // as false.
                if (result == 0) {
                    mainActivity.threadsafe_J2C(() -> {
                        ackOpenMic(true);
                    });
                } else {
                    mainActivity.threadsafe_J2C(() -> {
                        ackOpenMic(false);
                    });
                }
            } else {
                // No ack is sent on this path, so native code gets no answer from this call.
                checkMarshmallow("권한을 허용하시면 친구들과 함께 음성 채팅을 할 수 있습니다.", GVoiceFragment.MIC);
            }
        });
    }

    /**
     * Receives true only when OpenMic returned 0; permission denials also arrive here as false.
     */
    public static native void ackOpenMic(boolean ret);

    public static void reqCloseMic()
    {
        if(mainActivity == null)
            return;

        AppActivity.threadsafe_C2J(() -> {
            int result = GCloudVoiceEngine.getInstance().CloseMic();
            if (result == 0) {
                mainActivity.threadsafe_J2C(() -> {
                    ackCloseMic(true);
                });
            } else {
                mainActivity.threadsafe_J2C(() -> {
                    ackCloseMic(false);
                });
            }
        });
    }

    public static native void ackCloseMic(boolean ret);

    /**
     * Reads only grantResults[0], the first permission in the request; an empty array (an
     * interrupted request) counts as a denial. This method never returns early when mainActivity
     * is null.
     */
    public void onRequestGVoiceMicPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // On a grant, reqOpenMic checks both permissions again. If only RECORD_AUDIO was granted
        // and MODIFY_AUDIO_SETTINGS was not, that call goes back to checkMarshmallow.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // 마이크 권한 허용 시
            reqOpenMic();
        } else { // 마이크 권한 비허용 시
            // 권한 팝업창 '거부' 선택
            if (ActivityCompat.shouldShowRequestPermissionRationale(mainActivity, Manifest.permission.RECORD_AUDIO) ||
                ActivityCompat.shouldShowRequestPermissionRationale(mainActivity, Manifest.permission.MODIFY_AUDIO_SETTINGS)) {
                // The rationale flag is true when the user refused but can still be asked, so a
                // short toast is enough.
                mainActivity.showToast("권한을 거부하여 친구들과 함께 음성 채팅을 할 수 없습니다.");
            } else { // 안드로이드 설정창에서 마이크 권한 허용이 되어 있지 않을 때
                // The flag is false for both permissions, as after a permanent refusal, so the
                // dialog points to system settings.
                showAlertDialog("[설정]에서 [쿵야 캐치마인드] > [권한]의 마이크 접근을 허용하고 앱을 다시 시작해주세요. 권한을 허용하시면 친구들과 함께 음성 채팅을 할 수 있습니다.");
            }
            // Every denial path ends with a false ack, so native code still receives an answer.
            mainActivity.threadsafe_J2C(() -> {
                ackOpenMic(false);
            });
        }
    }

    public static void reqOpenSpeaker() {
        if(mainActivity == null)
            return;

        AppActivity.threadsafe_C2J(() -> {
            int result = GCloudVoiceEngine.getInstance().OpenSpeaker();
            if (result == 0) {
                mainActivity.threadsafe_J2C(() -> {
                    ackOpenSpeaker(true);
                });
            } else {
                // A failed OpenSpeaker shows the permission message as a toast before acking
                // false.
                mainActivity.showToast("권한을 허용하시면 친구들과 함께 음성 채팅을 할 수 있습니다.");
                mainActivity.threadsafe_J2C(() -> {
                    ackOpenSpeaker(false);
                });
            }
        });
    }

    public static native void ackOpenSpeaker(boolean ret);

    public static void reqCloseSpeaker()
    {
        if(mainActivity == null)
            return;

        AppActivity.threadsafe_C2J(() -> {
            int result = GCloudVoiceEngine.getInstance().CloseSpeaker();
            if(result == 0) {
                mainActivity.threadsafe_J2C(() -> {
                    ackCloseSpeaker(true);
                });
            } else {
                mainActivity.threadsafe_J2C(() -> {
                    ackCloseSpeaker(false);
                });
            }
        });
    }

    public static native void ackCloseSpeaker(boolean ret);

    /**
     * Mirrors the mic handler and checks the same two audio permissions, but it reopens the
     * speaker and reports denial through ackOpenSpeaker.
     */
    public void onRequestGVoiceSpeakerPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // 스피커 권한 허용 시
            reqOpenSpeaker();
        } else { // 스피커 권한 비허용 시
            // 권한 팝업창 '거부' 선택
            if (ActivityCompat.shouldShowRequestPermissionRationale(mainActivity, Manifest.permission.RECORD_AUDIO) ||
                ActivityCompat.shouldShowRequestPermissionRationale(mainActivity, Manifest.permission.MODIFY_AUDIO_SETTINGS)) {
                mainActivity.showToast("권한을 거부하여 친구들과 함께 음성 채팅을 할 수 없습니다.");
            } else { // 안드로이드 설정창에서 마이크 권한 허용이 되어 있지 않을 때
                showAlertDialog("[설정]에서 [쿵야 캐치마인드] > [권한]의 마이크 접근을 허용하고 앱을 다시 시작해주세요. 권한을 허용하시면 친구들과 함께 음성 채팅을 할 수 있습니다.");
            }
            mainActivity.threadsafe_J2C(() -> {
                ackOpenSpeaker(false);
            });
        }
    }

    public static void showAlertDialog (final String msg)
    {
        // Runs on the UI thread because callers may be on other threads; it uses mainActivity
        // without a null check, so getInstance must have run first.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(new ContextThemeWrapper(mainActivity, R.style.alert_dialog_light))
                        .setMessage(msg)
                        .setPositiveButton(mainActivity.getResources().getString(R.string.ok), (dialogInterface, i) -> {})
                        .show();
            }
        });
    }

    /**
     * type is a request type, not an API level. Only MIC starts a permission request, and any
     * other value does nothing here.
     */
    public static void checkMarshmallow (final String msg, final int type)
    {
        // Only on API 23 exactly does a dialog explain the request first, and the request waits
        // for OK. On other versions it is sent at once and msg is shown as a toast.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(new ContextThemeWrapper(mainActivity, R.style.alert_dialog_light))
                            .setMessage(msg)
                            .setPositiveButton(mainActivity.getResources().getString(R.string.ok), (dialogInterface, i) -> {
                                if (type == GVoiceFragment.MIC) {
                                    // Request code 5 is the code the permission result arrives
                                    // with.
                                    ActivityCompat.requestPermissions(mainActivity, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS}, 5);
                                }
                            })
                            .show();
                }
            });
        } else if (type == GVoiceFragment.MIC) {
            ActivityCompat.requestPermissions(mainActivity, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS}, 5);
            mainActivity.showToast(msg);
        }
    }
}

// Stand-in for Tencent's GCloud voice chat engine (not served by any registry): keeps whether it is
// initialised and whether the mic and the speaker are open, and answers 0 or an error code from that.
package com.tencent.gcloud.voice;

import android.app.Activity;
import android.content.Context;

public class GCloudVoiceEngine {
    public static final int ERROR_NOT_INITIALISED = 1;
    public static final int ERROR_ALREADY_OPEN = 2;
    public static final int ERROR_ALREADY_CLOSED = 3;

    private static final GCloudVoiceEngine instance = new GCloudVoiceEngine();

    private boolean initialised = false;
    private boolean micOpen = false;
    private boolean speakerOpen = false;

    public static GCloudVoiceEngine getInstance() {
        return instance;
    }

    /** Starts the engine for an activity, with the mic and the speaker closed. */
    public synchronized int init(Context context, Activity activity) {
        initialised = true;
        micOpen = false;
        speakerOpen = false;
        return 0;
    }

    public synchronized int OpenMic() {
        int error = check(!micOpen, ERROR_ALREADY_OPEN);
        if (error == 0) micOpen = true;
        return error;
    }

    public synchronized int CloseMic() {
        int error = check(micOpen, ERROR_ALREADY_CLOSED);
        if (error == 0) micOpen = false;
        return error;
    }

    public synchronized int OpenSpeaker() {
        int error = check(!speakerOpen, ERROR_ALREADY_OPEN);
        if (error == 0) speakerOpen = true;
        return error;
    }

    public synchronized int CloseSpeaker() {
        int error = check(speakerOpen, ERROR_ALREADY_CLOSED);
        if (error == 0) speakerOpen = false;
        return error;
    }

    private int check(boolean allowed, int error) {
        if (!initialised) return ERROR_NOT_INITIALISED;
        return allowed ? 0 : error;
    }
}

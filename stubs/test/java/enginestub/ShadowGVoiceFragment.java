// Stand-in for the game's C++ side of GVoiceFragment's natives: records each call.
package enginestub;

import com.zalvovan.koongyacm.GVoiceFragment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GVoiceFragment.class)
public class ShadowGVoiceFragment {
    @Implementation
    protected static void ackOpenMic(boolean ret) {
        NativeRecord.record("GVoiceFragment.ackOpenMic", ret);
    }

    @Implementation
    protected static void ackCloseMic(boolean ret) {
        NativeRecord.record("GVoiceFragment.ackCloseMic", ret);
    }

    @Implementation
    protected static void ackOpenSpeaker(boolean ret) {
        NativeRecord.record("GVoiceFragment.ackOpenSpeaker", ret);
    }

    @Implementation
    protected static void ackCloseSpeaker(boolean ret) {
        NativeRecord.record("GVoiceFragment.ackCloseSpeaker", ret);
    }
}

// Stand-in for the engine's native side of F3Accelerometer: records each sensor reading.
package enginestub;

import kr.co.seltetro.f3render.F3Accelerometer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(F3Accelerometer.class)
public class ShadowF3Accelerometer {
    @Implementation
    protected static void onSensorChanged(float x, float y, float z, long timestamp) {
        NativeRecord.record("F3Accelerometer.onSensorChanged", x, y, z, timestamp);
    }
}

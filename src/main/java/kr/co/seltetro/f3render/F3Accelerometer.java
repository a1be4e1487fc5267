package kr.co.seltetro.f3render;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer while enabled and hands each reading to native code.
 */
public class F3Accelerometer implements SensorEventListener {
	private final SensorManager mSensorManager;
	private final Sensor mAccelerometer;

	public F3Accelerometer(final Context context) {
		this.mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		this.mAccelerometer = this.mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	public void enable() {
		this.mSensorManager.registerListener(this, this.mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
	}

	public void disable() {
		this.mSensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(final SensorEvent sensorEvent) {
		F3Accelerometer.onSensorChanged(sensorEvent.values[0], sensorEvent.values[1], sensorEvent.values[2], sensorEvent.timestamp);
	}

	@Override
	public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
	}

	private static native void onSensorChanged(final float x, final float y, final float z, final long timestamp);
}

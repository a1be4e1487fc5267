/*
 * Wraps LocationManager so a caller gets fixes from the GPS and network providers, each chosen by
 * a constructor flag, through one LbsListener. startLocationUpdatesWithListener first tears down
 * any earlier session, then request registers one LocationListener per enabled provider and arms a
 * per-type timeout Runnable on a main-looper Handler. Every fix re-arms that type's timeout.
 * stopLocationUpdates clears all pending timeouts, unregisters both listeners and drops the
 * LbsListener, so any callback that still arrives finds it null and reports nothing.
 */
package com.zalvovan.koongyacm;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Location updates from the GPS and network providers over LocationManager. Each enabled type
 * reports its fixes with their type and whether the location is mocked; a type with no fix within
 * its timeout (counted from the start or from its last fix) reports a timeout.
 */
public class LbsProvider {
    public enum LocationType { GPS, NETWORK }

    private final LocationManager locationManager;
    private final boolean gpsOn;
    private final boolean networkOn;
    private final long gpsTimeout;
    private final long networkTimeout;
    private final long minTime;
    private final float minDistance;
    /**
     * Uses the main looper, the same one passed to requestLocationUpdates, so timeouts and fixes
     * run on one thread. removeCallbacksAndMessages(null) on it cancels every pending timeout at
     * once.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private LbsListener listener;
    private LocationListener gpsListener;
    private LocationListener networkListener;

    public LbsProvider(Context context, boolean gpsOn, boolean networkOn, long gpsTimeout, long networkTimeout, long minTime, float minDistance) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.gpsOn = gpsOn;
        this.networkOn = networkOn;
        this.gpsTimeout = gpsTimeout;
        this.networkTimeout = networkTimeout;
        this.minTime = minTime;
        this.minDistance = minDistance;
    }

    public void startLocationUpdatesWithListener(LbsListener lbsListener) {
        // Stopping first means a second start never leaves the earlier listeners registered or
        // their timeouts pending.
        stopLocationUpdates();
        listener = lbsListener;
        if (gpsOn) gpsListener = request(GPS_PROVIDER, LocationType.GPS, gpsTimeout);
        if (networkOn) networkListener = request(NETWORK_PROVIDER, LocationType.NETWORK, networkTimeout);
    }

    public void stopLocationUpdates() {
        handler.removeCallbacksAndMessages(null);
        if (gpsListener != null) locationManager.removeUpdates(gpsListener);
        if (networkListener != null) locationManager.removeUpdates(networkListener);
        gpsListener = null;
        networkListener = null;
        listener = null;
    }

    private LocationListener request(String provider, final LocationType type, final long timeout) {
        // Runs once per period without a fix and does not repost itself, so after one timeout
        // report only a new fix re-arms it.
        final Runnable timeoutTask = () -> {
            if (listener != null) listener.onLocationUpdateTimeoutExceeded(type);
        };
        LocationListener locationListener = new LocationListener() {
            @Override public void onLocationChanged(Location location) {
                // Removing and then reposting restarts the countdown from this fix. With a 30000
                // ms timeout, a fix 10 s after start moves the report from 30 s to 40 s after
                // start.
                handler.removeCallbacks(timeoutTask);
                handler.postDelayed(timeoutTask, timeout);
                if (listener != null) listener.onLocationUpdate(location, type, location.isFromMockProvider());
            }

            @Override public void onStatusChanged(String provider, int status, Bundle extras) {
                if (listener != null) listener.onStatusChanged(provider, status, extras);
            }

            @Override public void onProviderEnabled(String provider) {
                if (listener != null) listener.onProviderEnabled(provider);
            }

            @Override public void onProviderDisabled(String provider) {
                if (listener != null) listener.onProviderDisabled(provider);
            }
        };
        locationManager.requestLocationUpdates(provider, minTime, minDistance, locationListener, Looper.getMainLooper());
        handler.postDelayed(timeoutTask, timeout);
        return locationListener;
    }
}

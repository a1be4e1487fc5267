/*
 * Callbacks handed to LbsProvider.startLocationUpdatesWithListener, covering provider status
 * changes, each location fix with its type and mock flag, and timeouts per location type;
 * LbsFragment's implementation acts only on location updates.
 */
package com.zalvovan.koongyacm;

import android.location.Location;
import android.os.Bundle;

public abstract class LbsListener {
        public abstract void onStatusChanged(final String provider, final int status, final Bundle extras);
        public abstract void onProviderEnabled(final String provider );
        public abstract void onProviderDisabled(final String provider);
        public abstract void onLocationUpdate(final Location location, final LbsProvider.LocationType locationType, boolean mockLocationOn);
        public abstract void onLocationUpdateTimeoutExceeded(final LbsProvider.LocationType locationType);

}

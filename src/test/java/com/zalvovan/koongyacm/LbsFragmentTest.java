/*
 * Tests the location bridge in LbsFragment: the provider check, the agreement and permission flow,
 * location updates, the settings screens and the distance helper. setUp stores the previous static
 * singleton and clears it, enables GPS and clears the record, so every test starts a new fragment
 * with a fresh AppActivity. After each req or move call, idle runs the main looper's queued work,
 * and only then is the matching ack awaited.
 */
package com.zalvovan.koongyacm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import enginestub.NativeRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LbsFragmentTest {
    /**
     * Fine location comes first and coarse second, and the tests use index 1 to mean coarse alone.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    // Earlier runs' fragments stay reachable: a collected one's finalize would clear the new instance.
    private static final List<Object> EARLIER = new ArrayList<>();

    @Before
    public void setUp() {
        // The singleton outlives an app run; a new run (a new test) starts without it.
        EARLIER.add(ReflectionHelpers.getStaticField(LbsFragment.class, "instance"));
        ReflectionHelpers.setStaticField(LbsFragment.class, "instance", null);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled, so reqCheckLbsOn can answer true.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        NativeRecord.clear();
    }

    private static AppActivity start() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Calls recorded during the activity's startup are dropped, so the awaits only see what
        // the test triggers.
        NativeRecord.clear();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Adds the class prefix, fails with the short name if the call never arrives, and returns the
     * call's arguments.
     */
    private static List<Object> await(String name) throws InterruptedException {
        NativeRecord.Call call = NativeRecord.await("LbsFragment." + name);
        assertNotNull(name, call);
        return call.args;
    }

    @Test
    public void withPermissionReportsStatusAgreementAndLocations() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        AppActivity activity = start();

        LbsFragment.reqCheckLbsOn();
        idle();
        assertEquals(Arrays.asList(true), await("ackCheckLbsOn"));
        LbsFragment.reqLbsAgree();
        idle();
        // ackLbsAgree reports [whether a rationale should be shown, whether location is granted].
        // Here no rationale is needed and the permission is granted.
        assertEquals(Arrays.asList(false, true), await("ackLbsAgree"));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(126.9780);
        fix.setLatitude(37.5665);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        // updateLocation reports the longitude first and the latitude second, matching the fix set
        // above.
        assertEquals(Arrays.asList(126.9780, 37.5665), await("updateLocation"));

        // A providers-changed broadcast leads the fragment to call checkStatus.
        activity.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        idle();
        assertNotNull(NativeRecord.await("LbsFragment.checkStatus"));
    }

    @Test
    public void withoutPermissionAsksAndAnswersEachResult() throws Exception {
        AppActivity activity = start();
        LbsFragment.reqLbsAgree();
        idle();
        // Without permission, the request goes out with code 4, and the results below are sent
        // back with the same code.
        assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("권한"));

        int[] refused = {-1, -1};
        // Both entries are -1, PERMISSION_DENIED, and with no rationale flag yet the ack is
        // [false, false].
        activity.onRequestPermissionsResult(4, LOCATION, refused);
        assertEquals(Arrays.asList(false, false), await("ackLbsAgree"));
        NativeRecord.clear();
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION[1], true);
        // Once a rationale should be shown for coarse location, the same refusal acks [true,
        // false].
        activity.onRequestPermissionsResult(4, LOCATION, refused);
        assertEquals(Arrays.asList(true, false), await("ackLbsAgree"));
        NativeRecord.clear();
        // Empty arrays, which Android delivers when the request is interrupted, count as a
        // refusal. The rationale flag is still set, so the ack stays [true, false].
        activity.onRequestPermissionsResult(4, new String[0], new int[0]);
        assertEquals(Arrays.asList(true, false), await("ackLbsAgree"));
        // approximate location alone is enough
        NativeRecord.clear();
        // Only coarse location is granted, with a result of {-1, 0}.
        shadowOf(activity.getApplication()).grantPermissions(LOCATION[1]);
        activity.onRequestPermissionsResult(4, LOCATION, new int[]{-1, 0});
        assertEquals(Arrays.asList(false, true), await("ackLbsAgree"));

        NativeRecord.clear();
        // After both permissions are granted, a simulated fix must reach updateLocation.
        shadowOf(activity.getApplication()).grantPermissions(LOCATION);
        activity.onRequestPermissionsResult(4, LOCATION, new int[]{0, 0});
        assertEquals(Arrays.asList(false, true), await("ackLbsAgree"));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        assertNotNull(NativeRecord.await("LbsFragment.updateLocation"));
    }

    @Test
    public void onMarshmallowTheGuideShowsAgainAfterARefusal() throws Exception {
        AppActivity activity = start();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to M, and the finally block restores it, so later tests run at the
        // default level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            LbsFragment.reqLbsAgree();
            idle();
            // The first guide dialog is kept so the test can show that a distinct second one
            // appears after a refusal.
            AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
            activity.onRequestPermissionsResult(4, LOCATION, new int[]{-1, -1});
            assertEquals(Arrays.asList(false, false), await("ackLbsAgree"));
            LbsFragment.reqLbsAgree();
            idle();
            assertNotSame(guide, ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void movesToSettingsScreens() {
        AppActivity activity = start();
        LbsFragment.moveToLbsSetting();
        idle();
        // moveToLbsSetting opens the system's location source settings screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        LbsFragment.moveToAppAgree();
        idle();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // moveToAppAgree opens this app's details screen, identified by a package: URI.
        assertEquals(Uri.parse("package:com.zalvovan.koongyacm"), details.getData());
    }

    @Test
    public void distanceTakesLongitudeFirstInMetres() {
        // One degree of longitude on the equator is 111.32 km, one of latitude 110.57 km.
        assertEquals(111319, LbsFragment.getDistance(0, 0, 1, 0), 50);
        // The 50 m tolerance still tells the two cases apart. If longitude and latitude were
        // swapped, each expected value would be about 745 m off.
        assertEquals(110574, LbsFragment.getDistance(0, 0, 0, 1), 50);
    }
}

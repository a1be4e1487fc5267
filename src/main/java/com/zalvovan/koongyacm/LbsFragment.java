/*
 * Bridges device location to native code through one shared instance bound to the app's activity.
 * Static entry points do nothing until getInstance has run; when an instance exists, each hands
 * its work to the activity with threadsafe_C2J, and results return to the native methods through
 * threadsafe_J2C. Asking for location consent either starts location updates at once or shows the
 * system permission request, whose result later arrives in onRequestPermissionsResult and is
 * reported with ackLbsAgree. Once updates are started, every fix is passed on as longitude and
 * latitude, and every provider-change broadcast triggers checkStatus.
 */
package com.zalvovan.koongyacm;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

public class LbsFragment{

    /**
     * Set by the first getInstance call, and cleared only in finalize.
     */
    private static LbsFragment instance = null;
    /**
     * Static, so the static entry points and the lambdas can reach the activity without an
     * instance.
     */
    static AppActivity mainActivity = null;

    private static final int PERMISSION_GRANTED = 1;
    private static final int LOCATION_SERVICE_ON = 2;

    /**
     * At most one provider runs at a time, because initLbsProvider stops the old one before making
     * a new one.
     */
    private LbsProvider mLbsProvider;

    private LocationManager locationManager;
    AlertDialog lbsMarshmallowDialog;

    private BroadcastReceiver broadcastReceiver = null;

    /**
     * The activity is used only on the first call; later calls return the existing instance and
     * ignore their argument.
     */
    public static LbsFragment getInstance(AppActivity activity)
    {
        if (instance != null) {
            return instance;
        }

        instance = new LbsFragment(activity);
        return instance;
    }




    /**
     * Location updates start here only if permission was already granted; otherwise they start
     * after consent.
     */
    private LbsFragment(AppActivity activity)
    {
        mainActivity = activity;
        locationManager = (LocationManager)mainActivity.getSystemService(Context.LOCATION_SERVICE);
        registerLbsReceiver();

        if(hasLbsPermission())
        {
            initLbsProvider();
        }
    }

    /**
     * Clearing the static reference lets a later getInstance build a fresh instance.
     */
    protected void finalize()
    {
        instance = null;
    }


    public native static void checkStatus();
    private void registerLbsReceiver()
    {
        // The null check keeps the receiver from being registered twice.
        if(broadcastReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.location.PROVIDERS_CHANGED");


            broadcastReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    if (intent == null) {return;}
                    // The broadcast's contents are not read; checkStatus is called for every
                    // provider change.
                    mainActivity.threadsafe_J2C(() -> {checkStatus();} );
                }
            };
            mainActivity.registerReceiver(broadcastReceiver, intentFilter);
        }
    }


    /*LBS 설정 체크 조회*/
    public native static void ackCheckLbsOn(boolean bLbsOn);
    /**
     * Asynchronous form: the answer comes back through ackCheckLbsOn, and with no instance no
     * answer is sent at all.
     */
    public static void reqCheckLbsOn()
    {
        if(instance != null)
        {
            mainActivity.threadsafe_C2J(() -> {instance.reqCheckLbsOnImp();} );
        }
    }

    private void reqCheckLbsOnImp()
    {
        // Read before the lambda so that the lambda carries a fixed value across threads.
        final boolean lbsOn = instance.isLbsEnabled();
        mainActivity.threadsafe_J2C(() -> {ackCheckLbsOn(lbsOn);} );
    }

    /**
     * Synchronous form of reqCheckLbsOn; it returns false when there is no instance.
     */
    public static boolean checkLbsOn()
    {
        if(instance != null)
        {
            return instance.isLbsEnabled();
        }
        return false;
    }

    /**
     * True if either provider is on. For example, GPS off and network on gives true.
     */
    private boolean isLbsEnabled()
    {
        boolean gpsOn = locationManager.isProviderEnabled(GPS_PROVIDER);
        boolean networkOn = locationManager.isProviderEnabled(NETWORK_PROVIDER);

        return gpsOn || networkOn;
    }



    /* LBS 동의 */
    public native static void ackLbsAgree(boolean isRequestPermission, boolean isAllow);
    public static void reqLbsAgree()
    {
        if(instance != null)
        {
            mainActivity.threadsafe_C2J(() -> {instance.reqLbsAgreeImp();} );
        }
    }

    /**
     * With permission already held, the provider is restarted and consent is acknowledged at once;
     * otherwise the acknowledgement comes later from onRequestPermissionsResult.
     */
    private void reqLbsAgreeImp() {
        if(hasLbsPermission())
        {
            initLbsProvider();
            mainActivity.threadsafe_J2C(() -> {ackLbsAgree(false, true);} );
        }
        else
        {
            requestPermission();
        }
    }

    public static boolean checkLbsAgree()
    {
        if(instance != null)
        {
            return instance.hasLbsPermission();
        }
        return false;
    }


    /**
     * Either fine or coarse location is enough here, as in onRequestPermissionsResult.
     */
    private boolean hasLbsPermission() {

        // 현재 2개의 권한을 체크한다.
        return ActivityCompat.checkSelfPermission(mainActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(mainActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ;
    }

    private void requestPermission() {
        String msg = "권한을 허용하시면 지역 그림 퀴즈 컨텐츠를 이용하면서 게임을 즐길 수 있습니다.";
        checkMarshmallow(msg, PERMISSION_GRANTED);
    }


    // API 23에서는 안내 팝업을 띄운 뒤 권한을 요청하고, 그 외에는 바로 요청하고 토스트를 띄운다.
    private void checkMarshmallow(String msg, int type) {

        // While a guide dialog exists, further requests are ignored; the field is cleared when
        // the permission result arrives, so a later request shows the dialog again.
        if(lbsMarshmallowDialog != null){
            return ;
        }

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            mainActivity.runOnUiThread(() -> {
                // Checked again on the UI thread, because two calls can both pass the first check
                // before either dialog exists.
                if(lbsMarshmallowDialog != null){
                    return ;
                }

                // An activity that is finishing cannot show a dialog, so the request is dropped
                // and the field stays null.
                if (mainActivity.isFinishing()) return;

                lbsMarshmallowDialog = new AlertDialog.Builder(new ContextThemeWrapper(mainActivity, R.style.alert_dialog_light))
                        .setMessage(msg)
                        .setPositiveButton(mainActivity.getResources().getString(R.string.ok), (dialog, i) -> {
                            // The OK button and cancelling both make the same request; the field
                            // is cleared only when the result arrives.
                            ActivityCompat.requestPermissions(mainActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                            Manifest.permission.ACCESS_COARSE_LOCATION},
                                    4);
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override public void onCancel(DialogInterface dialog) {
                                // NOTE 취소 시에도 팝업 창이 나와야 함
                                ActivityCompat.requestPermissions(mainActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                                Manifest.permission.ACCESS_COARSE_LOCATION},
                                        4);
                                dialog.dismiss();
                            }
                        }).show();

                // Touches outside the dialog do not close it; the back key still cancels it, which
                // runs onCancel.
                lbsMarshmallowDialog.setCanceledOnTouchOutside(false);
            });
        }
        else {
            // This branch leaves lbsMarshmallowDialog null, so every call requests permission
            // again.
            ActivityCompat.requestPermissions(mainActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 4);
            mainActivity.showToast(msg);
        }
    }

    public native static void updateLocation(double longitude, double latitude);
    /**
     * A two-entry result is answered by what was granted; an empty result from an interrupted
     * request is answered as refused but may be asked again. The request code is not checked.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Cleared first so that the next consent request can show the guide dialog again.
        lbsMarshmallowDialog = null;
        if(grantResults.length == 2)
        {
            // Granting either of the two permissions (e.g. only approximate location) is enough,
            // as in hasLbsPermission.
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED)
            {
                initLbsProvider();
                mainActivity.threadsafe_J2C(() -> {ackLbsAgree(false, true);} );
            }
            else if(ActivityCompat.shouldShowRequestPermissionRationale(mainActivity, Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(mainActivity, Manifest.permission.ACCESS_COARSE_LOCATION))
            {
                mainActivity.threadsafe_J2C(() -> {ackLbsAgree(true, false);} );
            }
            else
            {
                mainActivity.threadsafe_J2C(() -> {ackLbsAgree(false, false);} );
            }
        }
        else
        {
            mainActivity.threadsafe_J2C(() -> {ackLbsAgree(true, false);} );
        }
    }

    private void initLbsProvider() {

        // Stopping the old provider first keeps two providers from sending updates at once.
        if(mLbsProvider != null)
        {
            mLbsProvider.stopLocationUpdates();
            mLbsProvider = null;
        }

        // The provider states are captured now, so later changes to them reach LbsProvider only if
        // this method runs again.
        final boolean gpsOn = locationManager.isProviderEnabled(GPS_PROVIDER);
        final boolean networkOn = locationManager.isProviderEnabled(NETWORK_PROVIDER);

        mLbsProvider = new LbsProvider(mainActivity, gpsOn, networkOn, 20000, 20000, 3000,10);
        mLbsProvider.startLocationUpdatesWithListener(new LbsListener() {
            @Override public void onStatusChanged(String provider, int status, Bundle extras){}

            @Override public void onProviderEnabled(String provider){}

            @Override public void onProviderDisabled(String provider){}

            // Only the coordinates are passed on; locationType and mockLocationOn are ignored.
            @Override public void onLocationUpdate(Location location, LbsProvider.LocationType locationType, boolean mockLocationOn){
                final double longitude = location.getLongitude();
                final double latitude = location.getLatitude();
                mainActivity.threadsafe_J2C(() -> {updateLocation(longitude, latitude);});
            }

            @Override public void onLocationUpdateTimeoutExceeded(final LbsProvider.LocationType locationType){}
        });
    }


    public static void moveToLbsSetting(){
        if(instance != null)
        {
            mainActivity.threadsafe_C2J(() -> {
                // Opens the system location settings screen.
                final Intent intent = new Intent( android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS );
                instance.mainActivity.startActivity(intent);
            });
        }
    }

    public static void moveToAppAgree(){
        if(instance != null)
        {
            mainActivity.threadsafe_C2J(() -> {
                final Intent intent = new Intent( android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS );
                // The package: URI makes the app details screen show this app's own entry.
                intent.setData(Uri.fromParts("package", mainActivity.getPackageName(), null) );
                instance.mainActivity.startActivity(intent);
            });
        }
    }

    /**
     * Longitude comes before latitude in each pair; distanceTo gives metres as a float, here
     * widened to double. For example, (0, 0) to (0, 1) is one degree of latitude, roughly 111 km.
     */
    public static double getDistance(double longitude1, double latitude1, double longitude2, double latitude2){
        Location locationA = new Location("point A");
        locationA.setLatitude(latitude1);
        locationA.setLongitude(longitude1);

        Location locationB = new Location("point B");
        locationB.setLatitude(latitude2);
        locationB.setLongitude(longitude2);

        return locationA.distanceTo(locationB);
    }
}

/*
 * Robolectric tests of F3PlatformUtil's static platform helpers, as the engine calls them, running
 * inside F3RenderActivity. setUp clears the search path and the recorded native calls before
 * building the activity, so the native call checked later comes from this launch. The network
 * helper fakes the active connection. The tests cover the message box, clipboard, network type,
 * language, UUIDs, storage directories, free space, soft keyboard and which archive path is
 * chosen.
 */
package kr.co.seltetro.f3render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import enginestub.NativeRecord;

import java.io.File;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class F3PlatformUtilTest {
    private F3RenderActivity activity;

    @Before
    public void setUp() {
        F3PlatformUtil.setSearchPath(null);
        NativeRecord.clear();
        activity = Robolectric.buildActivity(F3RenderActivity.class).setup().get();
    }

    /**
     * A null state means no active network at all. For the other states, only CONNECTED sets
     * State.CONNECTED and everything else sets CONNECTING, which lets the tests separate a
     * connected network from one still connecting.
     */
    private void network(NetworkInfo.DetailedState state, int type) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(state == null ? null
                : ShadowNetworkInfo.newInstance(state, type, 0, true, state == NetworkInfo.DetailedState.CONNECTED
                        ? NetworkInfo.State.CONNECTED : NetworkInfo.State.CONNECTING));
    }

    @Test
    @Config(qualifiers = "ko")
    public void platformCallsAnswerTheEngine() {
        F3RenderActivity.showMessageBox("Notice", "Patch ready");
        // showMessageBox posts the dialog, so the looper must run before the latest alert exists.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Notice", shadowOf(dialog).getTitle().toString());
        assertEquals("Patch ready", shadowOf(dialog).getMessage().toString());

        F3PlatformUtil.setClipboardString("COUPON42");
        assertEquals("COUPON42", F3PlatformUtil.getClipboardString());

        network(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI);
        assertEquals(F3PlatformUtil.NETWORK_WIFI, F3PlatformUtil.checkNetworkStatus());

        assertEquals("ko", F3PlatformUtil.getCurrentLanguage());
        String uuid = F3PlatformUtil.generateRandomUUID();
        // Parsing and re-printing checks that the string is in canonical UUID form; a second call
        // must give a different value.
        assertEquals(uuid, UUID.fromString(uuid).toString());
        assertNotEquals(uuid, F3PlatformUtil.generateRandomUUID());

        // The boolean chooses the directory: false gives the files directory and true gives the
        // cache directory, internal and external alike.
        assertEquals(activity.getFilesDir().getPath(), F3PlatformUtil.getInternalDir(false));
        assertEquals(activity.getCacheDir().getPath(), F3PlatformUtil.getInternalDir(true));
        assertEquals(activity.getExternalFilesDir(null).getPath(), F3PlatformUtil.getExternalFilePath(false));
        assertEquals(activity.getExternalCacheDir().getPath(), F3PlatformUtil.getExternalDir(true, 0));

        // registerStats(path, total, free, available) with 100, 60 and 50 blocks: the expected 50
        // blocks shows that free space is counted from available blocks, not the 60 free ones.
        ShadowStatFs.registerStats(activity.getFilesDir(), 100, 60, 50);
        assertEquals(50L * ShadowStatFs.BLOCK_SIZE, F3PlatformUtil.getFreeSpace(activity.getFilesDir().getPath()));

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The first child of the content view is used as the focused view the keyboard is opened
        // for.
        View focus = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(activity).setCurrentFocus(focus);
        imm.showSoftInput(focus, 0);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        F3PlatformUtil.hideSoftKeyboard();
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void apkPathPrefersExistingSearchPathThenFirstObbThenTheApk() throws Exception {
        String apk = activity.getApplicationInfo().sourceDir;
        // Launching the activity passed the APK source path to nativeSetApkPath.
        assertEquals("[" + apk + "]", NativeRecord.last("F3RenderActivity.nativeSetApkPath").args.toString());
        assertEquals(apk, F3PlatformUtil.getApkFilePath());

        String pkg = activity.getPackageName();
        File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg);
        File main = new File(obbDir, "main.1." + pkg + ".obb");
        obbDir.mkdirs();
        assertTrue(main.createNewFile());
        // The search path points at a file that does not exist, so the first expansion file,
        // main.1.<package>.obb under Android/obb/<package>, is chosen.
        F3PlatformUtil.setSearchPath(new File(activity.getFilesDir(), "missing.zip"));
        assertEquals(main.getPath(), F3PlatformUtil.getApkFilePath());

        // A search path that exists wins over the expansion file.
        F3PlatformUtil.setSearchPath(activity.getFilesDir());
        assertEquals(activity.getFilesDir().getPath(), F3PlatformUtil.getApkFilePath());
    }

    @Test
    public void networkStatusCountsOnlyConnectedNetworks() {
        // WiFi and mobile map to their own constants, ethernet maps to NETWORK_UNKNOWN, and a
        // network that is still connecting or missing counts as NETWORK_NONE.
        network(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE);
        assertEquals(F3PlatformUtil.NETWORK_CELLULAR, F3PlatformUtil.checkNetworkStatus());
        network(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET);
        assertEquals(F3PlatformUtil.NETWORK_UNKNOWN, F3PlatformUtil.checkNetworkStatus());
        network(NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_WIFI);
        assertEquals(F3PlatformUtil.NETWORK_NONE, F3PlatformUtil.checkNetworkStatus());
        network(null, 0);
        assertEquals(F3PlatformUtil.NETWORK_NONE, F3PlatformUtil.checkNetworkStatus());
    }

    @Test
    public void externalPathsOutOfRangeFallBack() {
        // Index 1 is out of range for the external directories here, so null comes back;
        // getExternalFilePath(true) gives the same files directory as false.
        assertNull(F3PlatformUtil.getExternalDir(false, 1));
        assertEquals(activity.getExternalFilesDir(null).getPath(), F3PlatformUtil.getExternalFilePath(true));
    }
}

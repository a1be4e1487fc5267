/*
 * Tests the camera, album, save-to-gallery and label-detection requests in PictureFragment. It
 * uses an AppActivity with external storage mounted and FileProvider registered. Each request is
 * followed by idle, activity results are delivered through the activity's shadow, and the answers
 * are read back as acks from NativeRecord. Permission request codes tie each request to its
 * result: 1 for the album, 2 for saving and 3 for the camera. The last two tests use these codes
 * to feed results in directly.
 */
package com.zalvovan.koongyacm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import enginestub.NativeRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PictureFragmentTest {
    /**
     * This must match the authority of the output Uri that the camera intent carries.
     */
    private static final String AUTHORITY = "com.zalvovan.koongyacm.fileprovider";
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private AppActivity activity;

    @Before
    public void setUp() {
        // Storage is mounted before the activity is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // FileProvider is registered so the camera request can build a content Uri for its output
        // file.
        Robolectric.setupContentProvider(FileProvider.class);
        NativeRecord.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void grant(String permission) {
        shadowOf(activity.getApplication()).grantPermissions(permission);
    }

    /**
     * Delivers a result for the given started intent, then runs the main-looper work it queued.
     */
    private void result(IntentForResult started, int resultCode, Intent data) {
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        idle();
    }

    /**
     * Returns argument 0 of the ack, or null if the ack has no arguments. It fails if the ack
     * never arrives.
     */
    private static Object ack(String name) throws InterruptedException {
        NativeRecord.Call call = NativeRecord.await("PictureFragment." + name);
        assertNotNull(name, call);
        return call.args.isEmpty() ? null : call.args.get(0);
    }

    /** A 40x30 JPEG whose EXIF says it is rotated by 90 degrees (orientation 6). */
    private static void writePicture(File file) throws Exception {
        // The target folder may not exist yet, such as the cache path or the media store's file
        // path.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // Orientation "6" is the value ackPictureOrientation must report back.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
    }

    @Test
    public void cameraAsksThenCapturesIntoFileProviderUri() throws Exception {
        PictureFragment.reqCameraPicture();
        idle();
        // Without the camera permission, the first call only asks, using code 3, and shows a
        // toast.
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("카메라"));

        grant(Manifest.permission.CAMERA);
        // Registers a fake activity that handles ACTION_IMAGE_CAPTURE in the default category, so
        // the fragment finds a camera to start.
        ComponentName camera = new ComponentName("test.camera", "test.camera.Capture");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(camera, filter);
        PictureFragment.reqCameraPicture();
        idle();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PictureFragment.CAMERA_PICTURE, started.requestCode);
        // The output extra is a content Uri from FileProvider, not a file Uri.
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(AUTHORITY, output.getAuthority());

        // The test writes the picture to pictureFilePath itself, standing in for the camera,
        // before reporting RESULT_OK.
        writePicture(new File(PictureFragment.pictureFilePath));
        result(started, Activity.RESULT_OK, null);
        // The orientation ack is awaited before the path ack.
        assertEquals(6, ack("ackPictureOrientation"));
        String path = (String) ack("ackCameraPicture");
        assertEquals(PictureFragment.pictureFilePath, path);
        assertTrue(path.startsWith(activity.getExternalCacheDir().getPath()));
        assertTrue(new File(path).length() > 0);

        NativeRecord.clear();
        result(started, Activity.RESULT_CANCELED, null);
        // A cancelled capture answers with an empty path.
        assertEquals("", ack("ackCameraPicture"));
    }

    @Test
    public void albumChecksOpensAndCopiesSupportedPictures() throws Exception {
        grant(STORAGE);
        // With argument 0, nothing is started. With argument 1, the picker opens.
        PictureFragment.reqAlbumPicture(0);
        idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        PictureFragment.reqAlbumPicture(1);
        idle();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PictureFragment.GALLERY_PICTURE, started.requestCode);
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());

        // The picked picture: a row of the device's media store and the file it names.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The inserted row yields a media Uri whose DATA column names a file, and the picture is
        // written to that file.
        Uri media = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Cursor row = activity.getContentResolver().query(media, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        row.moveToFirst();
        File picked = new File(row.getString(0));
        row.close();
        writePicture(picked);
        result(started, Activity.RESULT_OK, new Intent().setData(media));
        assertEquals(6, ack("ackPictureOrientation"));
        String copy = (String) ack("ackAlbumPicture");
        // The album copy goes into the internal cache directory, while the camera file lives in
        // the external cache directory.
        assertTrue(copy.startsWith(activity.getCacheDir().getPath()));
        assertTrue(new File(copy).length() > 0);

        NativeRecord.clear();
        File gif = new File(activity.getFilesDir(), "picked.gif");
        // A .gif Uri is answered with ackAlbumPictureUnSupportExt and its path, even though the
        // file was never created.
        result(started, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gif)));
        assertEquals(gif.getPath(), ack("ackAlbumPictureUnSupportExt"));

        result(started, Activity.RESULT_CANCELED, null);
        // A cancelled pick answers ackAlbumPicture with an empty path.
        assertEquals("", ack("ackAlbumPicture"));
    }

    @Test
    public void saveToGalleryCopiesIntoPicturesFolder() throws Exception {
        grant(STORAGE);
        File shot = new File(activity.getFilesDir(), "shot.png");
        Files.write(shot.toPath(), new byte[]{1, 2, 3, 4});
        PictureFragment.reqSaveToGallery(shot.getPath());
        idle();
        assertEquals(true, ack("ackSaveToGallery"));
        // Saving creates exactly one file in the CatchMind folder under the public Pictures
        // directory, identical byte for byte to the source.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CatchMind").listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(saved[0].toPath()));

        NativeRecord.clear();
        // A source file that does not exist is answered with false.
        PictureFragment.reqSaveToGallery(new File(activity.getFilesDir(), "missing.png").getPath());
        idle();
        assertEquals(false, ack("ackSaveToGallery"));
    }

    @Test
    public void detectLabelsEnds() throws Exception {
        // Any path works here, because only the arrival of the end ack is checked.
        PictureFragment.reqPictureDetectLabels("any.png");
        idle();
        assertNotNull(NativeRecord.await("PictureFragment.ackPictureDetectLabelsEnd"));
    }

    /** The system's answer to the last permission request, delivered to the activity as Android does. */
    private void answer(int grant) {
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The names come from the last request and the results hold the single given code, under
        // the key the activity uses for permission results.
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{grant});
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, data);
        idle();
    }

    @Test
    public void grantedPermissionResultsReplayTheRequests() throws Exception {
        PictureFragment.reqAlbumPicture(1);
        idle();
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The permission is granted in the shadow before the answer is sent, so the replayed album
        // request goes through to the picker.
        grant(STORAGE);
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals(PictureFragment.GALLERY_PICTURE, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // Storage is denied again, so the save asks with code 2 before its ack.
        shadowOf(activity.getApplication()).denyPermissions(STORAGE);
        File shot = new File(activity.getFilesDir(), "shot.png");
        Files.write(shot.toPath(), new byte[]{1});
        PictureFragment.reqSaveToGallery(shot.getPath());
        idle();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        grant(STORAGE);
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals(true, ack("ackSaveToGallery"));
    }

    @Test
    public void refusedPermissionResultsExplainAndAnswerEmpty() throws Exception {
        int[] refused = {-1};
        // The refusal is handed to the activity directly, with no earlier request, to show how
        // code 1 is answered.
        activity.onRequestPermissionsResult(1, new String[]{STORAGE}, refused);
        idle();
        // A refused storage permission shows a dialog with write_permission_msg and answers the
        // album with an empty path.
        assertEquals(activity.getString(R.string.write_permission_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("", ack("ackAlbumPicture"));

        activity.onRequestPermissionsResult(2, new String[]{STORAGE}, refused);
        assertEquals(false, ack("ackSaveToGallery"));

        // With a rationale set for the camera, the refusal shows a toast about the camera and acks
        // an empty path.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        activity.onRequestPermissionsResult(3, new String[]{Manifest.permission.CAMERA}, refused);
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("카메라"));
        assertEquals("", ack("ackCameraPicture"));
    }
}

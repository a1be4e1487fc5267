/*
 * Bridges native code to Android camera capture, gallery picking, saving an image into the shared
 * Pictures folder, and runtime permission prompts. Native code starts work through the static req*
 * methods, which run their bodies via AppActivity.threadsafe_C2J. Activity results come back
 * through onActivityResult, which routes them to resultCameraPicture or resultAlbumPicture.
 * Outcomes go back to native code through the ack* native methods, each wrapped in a Runnable
 * handed to threadsafe_J2C. Static fields carry state across these asynchronous steps:
 * mainActivity must be set by getInstance first, pictureFilePath links createPictureFile to the
 * camera result, and reqAlbumPictureOpenAlbum and tempFileName keep a request's argument so it can
 * be replayed once permission is granted.
 */
package com.zalvovan.koongyacm;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Instances hold no state of their own, because every field is static. The three permission-result
 * handlers are the only instance methods; everything else works on the shared activity.
 */
public class PictureFragment {
    /**
     * Shared by every method for its context, for startActivityForResult and for posting
     * callbacks. Only reqCameraPicture and reqAlbumPicture return early when it is null; the other
     * methods dereference it directly, so getInstance has to run before them.
     */
    private static AppActivity mainActivity;


    /**
     * Each call returns a fresh instance but overwrites the static activity, so the most recent
     * call decides which activity every static method uses.
     */
    public static PictureFragment getInstance(AppActivity Activity) {
        PictureFragment Instance = new PictureFragment();
        mainActivity = Activity;

        return Instance;
    }

    //-----------------------------------------------------------------------------------------//

    ///[ 사진 연동 관련 함수 ] -----------------------------------------------------------------///
    ///             카메라 촬영 / 앨범 선택
    ///-----------------------------------------------------------------------------------------//

    public final static int CAMERA_PICTURE = 5001;
    /**
     * Request codes passed to startActivityForResult. onActivityResult compares against them to
     * tell a camera result (5001) from a gallery-pick result (5002).
     */
    public final static int GALLERY_PICTURE = 5002;


    /**
     * Selectors for checkMarshmallow that choose the permission and its request code: CAMERA asks
     * for CAMERA with code 3, ALBUM asks for WRITE_EXTERNAL_STORAGE with code 1, and GALLERY asks
     * for the same permission with code 2.
     */
    public final static int CAMERA = 1;
    public final static int ALBUM = 2;
    public final static int GALLERY = 3;


    /**
     * Any result code other than RESULT_OK, cancel included, is passed on as a failure, so native
     * code still receives an empty-path callback. Request codes other than the two above are
     * ignored.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {

        //
        // 사진 촬영
        //
        if (requestCode == CAMERA_PICTURE) {

            if (resultCode == Activity.RESULT_OK) {
                resultCameraPicture(true);
            } else {
                resultCameraPicture(false);
            }

        } else

            //
            // 앨범 선택
            //
            if (requestCode == GALLERY_PICTURE) {

                if (resultCode == Activity.RESULT_OK) {
                    // getData() carries the picked image's content URI. A null URI is handled
                    // exactly like a cancel by resultAlbumPicture.
                    resultAlbumPicture(data.getData());
                } else {
                    resultAlbumPicture(null);
                }

            }

    }


    /**
     * Absolute path of the most recent capture target, read by resultCameraPicture after the
     * camera returns. A second capture started before the first one returns replaces it.
     */
    public static String pictureFilePath = null;
    /**
     * Creates the file the camera app will write into, named camera_<yyyyMMdd_HHmmss>_<random
     * part>.jpg in the app's external cache directory, and records its path in pictureFilePath for
     * the result handler.
     */
    public static File createPictureFile() throws IOException {

        // The timestamp only has second resolution; the random part that createTempFile adds keeps
        // two captures in the same second from colliding.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File file = File.createTempFile(
                "camera_" + timeStamp + "_",
                ".jpg",
                mainActivity.getExternalCacheDir());
        // The file is removed when the VM shuts down normally, so the capture does not outlive the
        // process.
        file.deleteOnExit();
        pictureFilePath = file.getAbsolutePath();

        return file;
    }


    /**
     * Bitmap 사이즈 변경
     * @param bit    : Bitmap
     * @param size   : 한 변의 크기
     * @return Bitmap
     */
    public static Bitmap resizeBitmap(Bitmap bit, int size) {
        // Scales so that the longer side is at most size while keeping the aspect ratio. A square
        // image takes the height branch. Example: 4000x3000 with size 2048 gives a factor of
        // 0.512, width 2048 and height (int)1536.0 = 1536. An image already within size goes
        // through createScaledBitmap at its own dimensions.
        Bitmap resize = null;
        int width = 0;
        int height = 0;
        try {
            width = bit.getWidth();
            height = bit.getHeight();
            if (width > height) {
                if (size < width) {
                    float resizeWidth = size;
                    float resizePercent = resizeWidth / (float) width;
                    width = size;
                    // The cast truncates: a height of 3001 gives 3001 * 0.512 = 1536.512, which
                    // becomes 1536.
                    height = (int) ((float) height * resizePercent);
                }
            } else {
                if (size < height) {
                    float resizeHeight = size;
                    float resizePercent = resizeHeight / (float) height;
                    height = size;
                    width = (int) ((float) width * resizePercent);
                }
            }

            resize = Bitmap.createScaledBitmap(bit, width, height, true);
        } catch (OutOfMemoryError e) {

            // If the scaled copy cannot be allocated, the original bitmap comes back unchanged, so
            // the caller may receive a bitmap larger than size.
            resize = bit;
        }

        return resize;
    }

    /**
     * Re-encodes the image at path in place. It decodes at full resolution, shrinks the longer
     * side to at most 2048 pixels and overwrites the same file as JPEG at quality 100. Writing
     * through a Bitmap leaves out the original EXIF metadata, so resultCameraPicture reads the
     * orientation tag before calling this.
     */
    public static void resizeImageFile(String path) {
        Bitmap resize = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        options.inPurgeable = true;

        // This full-size decode is not guarded here. An OutOfMemoryError from it reaches
        // resultCameraPicture, which reports low memory.
        Bitmap decodeFile = BitmapFactory.decodeFile(path, options);
        if (decodeFile != null) {
            resize = resizeBitmap(decodeFile, 2048);
        }
        File file = new File(path);
        OutputStream out = null;
        try {
            // The file normally exists already, so createNewFile does nothing and FileOutputStream
            // truncates the file before the new bytes are written.
            file.createNewFile();
            out = new FileOutputStream(file);
            resize.compress(Bitmap.CompressFormat.JPEG, 100, out);
            if (out != null) {
                try {
                    out.close();
                    return;
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                    return;
                }
            }
            return;
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so resultCameraPicture still goes on to report
            // pictureFilePath to native code.
            e.printStackTrace();
            if (out != null) {
                try {
                    out.close();
                    return;
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                    return;
                }
            }
            return;
        } catch (Throwable th) {
            // Errors that are not Exceptions, such as OutOfMemoryError during compress, close the
            // stream and are rethrown to the caller.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
            throw th;
        }
    }


    /**
     * Starts a camera capture when CAMERA permission is held; otherwise it asks for the permission
     * through checkMarshmallow. After a grant, onRequestCameraPermissionsResult calls this method
     * again. The capture writes into a file from createPictureFile, exposed through a FileProvider
     * URI, and the outcome arrives later in onActivityResult under CAMERA_PICTURE.
     */
    public static void reqCameraPicture() {

        if (mainActivity == null)
            return;

        AppActivity.threadsafe_C2J(new Runnable() {
            public void run() {

                int permissionResult = ContextCompat.checkSelfPermission(mainActivity.getApplicationContext(), Manifest.permission.CAMERA);

                mainActivity.getPackageManager();
                // No callback is sent on this branch. The reply on refusal comes from
                // onRequestCameraPermissionsResult.
                if (permissionResult == PackageManager.PERMISSION_DENIED) {
                    checkMarshmallow("권한을 허용하시면 카메라로 바로 촬영한 사진을 설정할 수 있습니다.", CAMERA);
                } else {
                    // 사진 촬영
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // 사진 촬영한 파일을 uri로 받아야 하기때문에 결과 값을 받아올 수 있도록 여기서 바로 호출한다.
                    if (takePictureIntent.resolveActivity(mainActivity.getPackageManager()) != null) {
                        // If no installed app resolves the capture intent, nothing is launched and
                        // no callback is sent.
                        File photoFile = null;

                        try {
                            // On failure native code gets an empty path and photoFile stays null,
                            // so no capture is launched.
                            photoFile = createPictureFile();
                        } catch (IOException e) {
                            mainActivity.threadsafe_J2C(new Runnable() {
                                @Override
                                public void run() {
                                    //! 콜백
                                    ackCameraPicture("");
                                }
                            });
                        }

                        if (photoFile != null) {
                            // The authority is the package name plus ".fileprovider". It has to
                            // match a FileProvider declared for this app whose paths cover the
                            // external cache directory, or getUriForFile throws.
                            Uri capturedImageUri = FileProvider.getUriForFile(mainActivity.getApplicationContext(),
                                    mainActivity.getApplicationContext().getPackageName() + ".fileprovider",
                                    photoFile);

                            // "output" is the key behind MediaStore.EXTRA_OUTPUT. The camera app
                            // writes the full-size picture to this URI instead of returning a
                            // thumbnail in the result intent.
                            takePictureIntent.putExtra("output", capturedImageUri);
                            mainActivity.startActivityForResult(takePictureIntent, CAMERA_PICTURE);
                        }
                    }
                }
            }
        });

    }

    //
    // 카메라 촬영 결과 처리
    //
    public static void resultCameraPicture(Boolean isChoice) {

        // The comparison is by reference with Boolean.TRUE. Both callers pass autoboxed literals,
        // and true boxes to that same cached instance, so a successful capture takes this branch.
        if (isChoice == Boolean.TRUE) {

            try {

                // Orientation is read before resizeImageFile rewrites the file, because the
                // re-encoded JPEG no longer carries the original EXIF tags.
                ExifInterface exif = new ExifInterface(pictureFilePath);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                resizeImageFile(pictureFilePath);

                // Copied into a final local so the anonymous Runnable can capture it.
                final int _orientation = orientation;
                // Orientation is sent before the path within the same Runnable, so native code
                // already has it when the picture callback arrives.
                mainActivity.threadsafe_J2C(new Runnable() {
                    @Override
                    public void run() {
                        //! 콜백
                        ackPictureOrientation(_orientation);

                        //! 콜백
                        ackCameraPicture(pictureFilePath);
                    }
                });

            } catch (OutOfMemoryError e) {
                // A full-resolution photo can exhaust the heap while being decoded. In that case
                // native code gets an empty path, followed by ackLowMemory.
                e.printStackTrace();

                mainActivity.threadsafe_J2C(new Runnable() {
                    @Override
                    public void run() {
                        //! 콜백
                        ackCameraPicture("");

                        //! 콜백
                        ackLowMemory();
                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
                mainActivity.threadsafe_J2C(new Runnable() {
                    @Override
                    public void run() {
                        //! 콜백
                        ackCameraPicture("");
                    }
                });
            }

        } else {

            //! 콜백
            mainActivity.threadsafe_J2C(new Runnable() {
                @Override
                public void run() {
                    //! 콜백
                    ackCameraPicture("");
                }
            });

        }

    }

    // 앨범 선택
    private static int reqAlbumPictureOpenAlbum;
    /**
     * Opens the system image picker when storage permission is held and openAlbum is non-zero. A
     * zero value only checks or requests the permission and launches nothing. On denial the value
     * is kept in reqAlbumPictureOpenAlbum so onRequestAlbumPermissionsResult can replay the same
     * request after a grant.
     */
    public static void reqAlbumPicture(int openAlbum) {

        if (mainActivity == null)
            return;

        final int value = openAlbum;

        AppActivity.threadsafe_C2J(new Runnable() {
            public void run() {

                int permissionResult = ContextCompat.checkSelfPermission(mainActivity.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

                mainActivity.getPackageManager();
                if (permissionResult == PackageManager.PERMISSION_DENIED) {
                    reqAlbumPictureOpenAlbum = value;
                    checkMarshmallow("권한을 허용하시면 내 앨범의 사진으로 설정할 수 있습니다.", ALBUM);

                } else {
                    if (value != 0) {
                        // 앨범 선택
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        // The chosen image comes back through onActivityResult under
                        // GALLERY_PICTURE.
                        mainActivity.startActivityForResult(intent, GALLERY_PICTURE);
                    }
                }
            }
        });

    }

    /**
     * Resolves a picked content URI to a file path. UriParser.getPath produces a path string,
     * which is parsed back into a URI and queried for the DATA column. The method returns that
     * column's value when the cursor has a row, "" when it has none, the UriParser string
     * unchanged when the query gives no cursor, and "" when UriParser gives null.
     */
    public static String uriToFilename(Uri selectedImageUri)
    {
        String path = "";

        // All three version branches make the same UriParser.getPath call, so the result does not
        // depend on the SDK level.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {
            path = UriParser.getPath(mainActivity.getApplicationContext(), selectedImageUri);
        }

        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            path = UriParser.getPath(mainActivity.getApplicationContext(), selectedImageUri);
        }

        else
        {
            path = UriParser.getPath(mainActivity.getApplicationContext(), selectedImageUri);
        }

        if (path == null)
        {
            return "";
        }
        Uri URI = Uri.parse(path);

        String FilePath = path;

        Context context = mainActivity.getApplicationContext();
        Cursor cursor = context.getContentResolver().query(URI, null, null, null, null);

        if (cursor != null)
        {
            try
            {
                // Only the first row is read.
                if (cursor.moveToNext())
                {
                    FilePath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                }
                else
                {
                    FilePath = "";
                }
            }
            finally
            {
                cursor.close();
            }
        }

        return FilePath;
    }

    /**
     * Copies the image at path into a temp file in the app's internal cache directory. It is
     * downscaled to at most 2048 pixels on its longer side and encoded as JPEG at quality 100. The
     * method returns the new file's path, or "" on failure. suffix is passed to createTempFile
     * exactly as the caller gives it.
     */
    public static String createBitmapLocalStorage(String path, String suffix)
    {
        String tempFilePath = "";

        Context context = AppActivity.getContext();
        File fileDir = context.getCacheDir();

        File imgFile = null;
        OutputStream out = null;
        BitmapFactory.Options imgOption = new BitmapFactory.Options();
        imgOption.inJustDecodeBounds = false;
        imgOption.inSampleSize = 1;
        imgOption.inPurgeable = true;

        // Decoding happens before the try, so an OutOfMemoryError here propagates to
        // resultAlbumPicture's handler.
        Bitmap decodeFile = BitmapFactory.decodeFile(path, imgOption);
        if (decodeFile != null) decodeFile = resizeBitmap(decodeFile, 2048);

        try
        {
            imgFile = File.createTempFile( "img", suffix, fileDir );
            if ( imgFile == null) return tempFilePath;
            out = new FileOutputStream(imgFile);

            // If the source could not be decoded, decodeFile is null. The exception that follows
            // is caught below, and tempFilePath stays "".
            decodeFile.compress(Bitmap.CompressFormat.JPEG, 100, out);
            tempFilePath = imgFile.getPath();
            // The cached copy is removed at normal VM shutdown.
            imgFile.deleteOnExit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Because the return sits inside finally, the method ends normally even when an Error
            // is thrown inside the try, and the caller sees "" or the path instead of the Error. A
            // failed close also turns the result into "".
            if( out != null )
            {
                try
                {
                    out.close();
                }
                catch ( IOException e )
                {
                    e.printStackTrace();
                    return "";
                }
            }
            return tempFilePath;
        }
    }

    //
    // 앨범 선택 결과 처리
    //
    public static void resultAlbumPicture(Uri selectedImageUri){
        // Turns a picked URI into a local copy for native code. It resolves the URI to a path and
        // accepts only the png, jpg and jpeg extensions in all-lowercase or all-uppercase. It then
        // reads the EXIF orientation from the original, copies the image into the cache and
        // reports the orientation followed by the copy's path. A null URI, a failed copy or an
        // exception gives ackAlbumPicture(""); an unaccepted extension gives
        // ackAlbumPictureUnSupportExt with the resolved path.
        if (selectedImageUri != null)
        {
            String path = uriToFilename(selectedImageUri);
            // The extension is everything after the last dot. With no dot, lastIndexOf gives -1
            // and the whole path is taken, so "/x/photo" yields "/x/photo" and fails the check
            // below. An empty path from uriToFilename yields "" and fails as well.
            String fileFormat = path.substring(path.lastIndexOf(".")+1);

            // Matching is case-sensitive, so mixed case such as "Jpg" is rejected.
            String SUPPORT_FORMAT[] = {"png", "PNG", "jpg", "JPG",
                    "jpeg", "JPEG"};

            boolean isFormat = false;
            for (int i=0; i<SUPPORT_FORMAT.length; i++)
            {
                if (SUPPORT_FORMAT[i].compareTo(fileFormat) == 0) isFormat = true;
            }

            if (isFormat == true)
            {
                try
                {

                    // EXIF is read from the original file, because the cached copy is re-encoded
                    // without it.
                    ExifInterface exif = new ExifInterface(path);
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                    final String tempPath = createBitmapLocalStorage(path, fileFormat);

                    // An empty string means createBitmapLocalStorage could not write the copy.
                    if (tempPath.length() > 0)
                    {
                        final int _orientation = orientation;
                        mainActivity.threadsafe_J2C(new Runnable() {
                            @Override
                            public void run() {
                                //! 콜백
                                ackPictureOrientation(_orientation);

                                //! 콜백
                                ackAlbumPicture(tempPath);
                            }
                        });
                    }
                    else
                    {
                        mainActivity.threadsafe_J2C(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                //! 콜백
                                ackAlbumPicture("");
                            }
                        });
                    }

                }
                catch (OutOfMemoryError e)
                {
                    // Native code gets an empty path followed by ackLowMemory, as in the camera
                    // flow.
                    e.printStackTrace();

                    mainActivity.threadsafe_J2C(new Runnable() {
                        @Override
                        public void run() {
                            //! 콜백
                            ackAlbumPicture("");

                            //! 콜백
                            ackLowMemory();
                        }
                    });
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    mainActivity.threadsafe_J2C(new Runnable() {
                        @Override
                        public void run() {
                            //! 콜백
                            ackAlbumPicture("");
                        }
                    });
                }
            }
            else
            {
                // path is never reassigned, so it counts as effectively final and the Runnable can
                // capture it.
                mainActivity.threadsafe_J2C(new Runnable() {
                    @Override
                    public void run() {
                        //! 콜백
                        ackAlbumPictureUnSupportExt( path );
                    }
                });
            }
        }
        else
        {
            mainActivity.threadsafe_J2C(new Runnable() {
                @Override
                public void run() {
                    //! 콜백
                    ackAlbumPicture("");
                }
            });
        }

    }

    /**
     * Set inside the threadsafe_C2J Runnable rather than at call time, so it changes only once
     * that Runnable runs.
     */
    public static String labelDetectPictureFilePath = null;

    /**
     * Records the path and starts a RekognitionRunner, whose background step posts
     * ackPictureDetectLabelsEnd to native code.
     */
    public static void reqPictureDetectLabels(String filePath)
    {

        final String final_filePath = filePath;

        AppActivity.threadsafe_C2J(new Runnable() {
            public void run() {

                labelDetectPictureFilePath = final_filePath;

                // Rekognition
                AsyncTask<String, String, String> task = new RekognitionRunner();
                // From Honeycomb on, plain execute() runs AsyncTasks one at a time on a serial
                // executor. The thread-pool executor lets this task run alongside other
                // AsyncTasks.
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) task.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
                else task.execute();
            }
        });

    }

    /**
     * The background step posts the end-of-labels callback through threadsafe_J2C and returns
     * null. onPreExecute adds nothing beyond the superclass.
     */
    static class RekognitionRunner extends AsyncTask<String, String, String>
    {
        @Override protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        public String doInBackground( String ... args )
        {
            // 라벨 인식 종료 콜백
            mainActivity.threadsafe_J2C(new Runnable() { @Override public void run()
            {
                ackPictureDetectLabelsEnd();
            }
            });
            return null;
        }
    }

    //-----------------------------------------------------------------------------------------//

    ///외부 저장소 저장 관련 함수
    ///             1. 마시멜로 이상 버전 권한 체크
    ///             2. 해당 사진 선택 시 설정하기 위해 -> 내 앨범(External 폴더)에 해당 파일 저장 및 정보 변경
    ///-----------------------------------------------------------------------------------------//

    private static String tempFileName = null;

    /**
     * Copies the file at _fileName into an app subfolder of the shared Pictures directory and
     * announces it to the media scanner. The source is read through this app's FileProvider URI,
     * so _fileName must lie under a path that provider exposes, or getUriForFile throws. Without
     * storage permission the name is kept in tempFileName, and
     * onRequestPlaygroundPermissionsResult retries with it.
     */
    public static void reqSaveToGallery(String _fileName) {

        final String fileName = _fileName;

        AppActivity.threadsafe_C2J(new Runnable() {
            public void run() {

                int permissionResult = ContextCompat.checkSelfPermission(mainActivity.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

                mainActivity.getPackageManager();
                if (permissionResult == PackageManager.PERMISSION_DENIED) {
                    tempFileName = fileName;

                    checkMarshmallow("권한을 허용하시면 내 앨범의 사진으로 설정할 수 있습니다.", GALLERY);

                } else {
                    String savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "CatchMind" + File.separator;
                    File _file;
                    String savePathRet = "";
                    File file;
                    //내 앨범(external 폴더)에 사진 저장
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        File dir = new File(savePath);
                        dir.mkdirs();

                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
                        String currentFormat = format.format(new Date());
                        // The name has second resolution, for example
                        // playGround_<yyyyMMdd>_<HHmmss>.png. Two saves within the same second map
                        // to the same name, and the delete below lets the later save replace the
                        // earlier one.
                        savePathRet = "playGround_"+currentFormat+".png";
                        _file = new File(dir, savePathRet);
                        if(_file.exists()){
                            _file.delete();
                        }

                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(_file);

                            file = new File(fileName);
                            Uri uri = FileProvider.getUriForFile(mainActivity.getApplicationContext(),
                                    mainActivity.getApplicationContext().getPackageName() + ".fileprovider",
                                    file);
                            InputStream inputStream = mainActivity.getApplicationContext().getContentResolver().openInputStream(uri);
                            // The whole source is read into memory in 1024-byte chunks before
                            // anything is written to the destination.
                            final ByteArrayOutputStream os = new ByteArrayOutputStream();
                            byte[] buffer = new byte[1024];
                            int len;
                            try {
                                while ((len = inputStream.read(buffer)) != -1) {
                                    os.write(buffer, 0, len);
                                }
                                byte[] image = os.toByteArray();

                                fos.write(image);
                                fos.flush();
                                // fos is closed here and again in the outer finally; the second
                                // close of a FileOutputStream has no further effect.
                                fos.close();

                                // Broadcast so the gallery index picks up the new file before
                                // success is reported to native code.
                                broadCastToMediaScanner(_file);
                                mainActivity.threadsafe_J2C(new Runnable() {
                                    @Override
                                    public void run() {
                                        //! 갤러리 저장 콜백
                                        ackSaveToGallery(true);
                                    }
                                });

                            } catch (IOException e) {
                                e.printStackTrace();
                                mainActivity.threadsafe_J2C(new Runnable() {
                                    @Override
                                    public void run() {
                                        //! 갤러리 저장 콜백
                                        ackSaveToGallery(false);
                                    }
                                });
                            } finally {
                                try {
                                    inputStream.close();
                                    os.close();
                                } catch (IOException e) {

                                }
                            }
                        } catch (FileNotFoundException e) {

                            // Reached when the destination cannot be opened or the source URI
                            // cannot be read.
                            mainActivity.threadsafe_J2C(new Runnable() {
                                @Override
                                public void run() {
                                    //! 갤러리 저장 콜백
                                    ackSaveToGallery(false);
                                }
                            });
                            e.printStackTrace();
                        } finally {
                            try {
                                if (fos != null) fos.close();
                            } catch (IOException e) {

                            }
                        }

                    } else {
                        // External storage is not mounted, so no file is written and failure is
                        // reported.
                        mainActivity.threadsafe_J2C(new Runnable() {
                            @Override
                            public void run() {
                                //! 갤러리 저장 콜백
                                ackSaveToGallery(false);
                            }
                        });
                    }
                }
            }
        });

    }

    /**
     * One scanner connection is built lazily and reused. mediaScanPath carries the path for the
     * next scan, because the client callback reads this field rather than a parameter.
     */
    private static MediaScannerConnection mediaScanner = null;
    private static MediaScannerConnectionClient mediaScannerClient = null;
    private static String mediaScanPath = null;

    /**
     * Connects to the media scanner. Once connected it scans mediaScanPath, and it disconnects
     * when the scan completes. Calling this again before the connection is made overwrites
     * mediaScanPath, so the pending scan uses the newer path.
     */
    public static void mediaScanning(final String scanPath) {

        if (mediaScanner == null) {
            mediaScannerClient = new MediaScannerConnectionClient() {

                @Override
                public void onMediaScannerConnected() {
                    mediaScanner.scanFile(mediaScanPath, "image/*");
                }

                @Override
                public void onScanCompleted(String path, Uri uri) {
                    mediaScanner.disconnect();
                }
            };

            mediaScanner = new MediaScannerConnection(mainActivity.getApplicationContext(), mediaScannerClient);
        }

        mediaScanPath = scanPath;
        mediaScanner.connect();
    }


    // 저장한 파일을 미디어 스캐너에 알림
    public static void broadCastToMediaScanner(File file) {
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(uri);
        mainActivity.getApplicationContext().sendBroadcast(intent);
    }


    ///[ 권한 체크 관련 함수 ] -----------------------------------------------------------------///
    ///             카메라, 사진, 외부저장소
    ///-----------------------------------------------------------------------------------------//
    // 권한 설명 Dialog
    public void onRequestPlaygroundPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only the first grant result is checked. A grant replays reqSaveToGallery with the name
        // kept in tempFileName. Otherwise the string-resource dialog is shown when
        // shouldShowRequestPermissionRationale is false, as after a permanent refusal, a toast is
        // shown when it is true, and native code receives ackSaveToGallery(false).
        if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
        {
            reqSaveToGallery(tempFileName);
        }
        else
        {
            // Should we show an explanation?
            if ( !ActivityCompat.shouldShowRequestPermissionRationale( mainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE ) )
            {
                // 스타일링 된 Dialog.
                showAlertDialog(mainActivity.getResources().getString(R.string.write_permission_msg));
            }
            else
            {
                //! 토스트
                mainActivity.showToast("권한을 거부하여 내 앨범의 사진으로 설정할 수 없습니다." );
            }

            mainActivity.threadsafe_J2C(new Runnable() { @Override public void run() {
                //! 콜백
                ackSaveToGallery( false );
            }});
        }
    }

    // 권한 설명 Dialog
    public void onRequestAlbumPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Same pattern as the save handler. A grant replays reqAlbumPicture with the stored
        // openAlbum value; a refusal explains and sends an empty album path.
        if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
        {
            reqAlbumPicture(reqAlbumPictureOpenAlbum);
        }
        else
        {
            // Should we show an explanation?
            if ( !ActivityCompat.shouldShowRequestPermissionRationale( mainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE ) )
            {
                // 스타일링 된 Dialog.
                showAlertDialog(mainActivity.getResources().getString(R.string.write_permission_msg));
            }
            else
            {
                //! 토스트
                mainActivity.showToast("권한을 거부하여 내 앨범의 사진으로 설정할 수 없습니다." );
            }

            mainActivity.threadsafe_J2C(new Runnable() { @Override public void run() {
                //! 콜백
                ackAlbumPicture( "" );
            }});
        }
    }

    // 권한 설명 Dialog
    public void onRequestCameraPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // A grant reruns reqCameraPicture from the start. A refusal explains through the
        // camera-specific dialog or toast and sends an empty camera path.
        if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
        {
            reqCameraPicture();
        }
        else
        {
            // Should we show an explanation?
            if ( !ActivityCompat.shouldShowRequestPermissionRationale( mainActivity, Manifest.permission.CAMERA ) )
            {
                // 스타일링 된 Dialog.
                showAlertDialog(mainActivity.getResources().getString(R.string.camera_permission_msg));
            }
            else
            {
                //! 토스트
                mainActivity.showToast("권한을 거부하여 카메라로 사진을 촬영해 사용할 수 없습니다.");
            }

            mainActivity.threadsafe_J2C(new Runnable() { @Override public void run() {
                //! 콜백
                ackCameraPicture("");
            }});
        }
    }

    // 스타일링 된 Dialog.
    public static void showAlertDialog(final String msg){
        // Posted to the UI thread so it can be called from any thread. The OK button only
        // dismisses the dialog.
        mainActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                new AlertDialog.Builder(new ContextThemeWrapper(mainActivity, R.style.alert_dialog_light))
                        .setMessage(msg)
                        .setPositiveButton(mainActivity.getResources().getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {}})
                        .show();
            }
        });
    }

    // 권한 요청 (마시멜로 버전은 안내 Dialog 후 요청)
    public static void checkMarshmallow(final String msg, final int type){
        //마시멜로 버전일 경우 안내 Dialog에서 동의 의사 표현 시 권한 설정 popUp 호출
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.M){
            // The test is == M, so only API 23 takes this path. Later levels fall to the else
            // branch and request the permission directly.
            mainActivity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    new AlertDialog.Builder(new ContextThemeWrapper(mainActivity, R.style.alert_dialog_light))
                            .setMessage(msg)
                            .setPositiveButton(mainActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if(type == CAMERA) {
                                        // requestPermissions delivers these codes (3 camera, 1
                                        // album, 2 gallery) to the activity's
                                        // onRequestPermissionsResult.
                                        ActivityCompat.requestPermissions(mainActivity, new String[]{Manifest.permission.CAMERA}, 3);
                                    } else if(type == ALBUM){
                                        ActivityCompat.requestPermissions(mainActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                                    } else if(type == GALLERY){
                                        ActivityCompat.requestPermissions(mainActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                                    }
                                }})
                            .show();
                }
            });
        } else {
            // Here the explanation is shown as a toast at the same moment the system prompt is
            // requested, instead of in a dialog beforehand.
            if(type == CAMERA) {
                ActivityCompat.requestPermissions(mainActivity, new String[]{Manifest.permission.CAMERA}, 3);
                mainActivity.showToast(msg);
            } else if(type == ALBUM){
                ActivityCompat.requestPermissions(mainActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                mainActivity.showToast(msg);
            } else if(type == GALLERY){
                ActivityCompat.requestPermissions(mainActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                mainActivity.showToast(msg);

            }
        }
    }



    ///[ 콜백 함수 ] ---------------------------------------------------------------------------///
    ///
    ///-----------------------------------------------------------------------------------------//
    public static native void ackCameraPicture(String path);

    /**
     * These native methods are bound through JNI, so their library has to be loaded before any of
     * them runs. For both path callbacks an empty string stands for cancel or failure.
     */
    public static native void ackAlbumPicture(String path);
    public static native void ackAlbumPictureUnSupportExt(String path);

    /**
     * true only after the copy has been written and the scan broadcast sent.
     */
    public static native void ackSaveToGallery(boolean ret);

    /**
     * Sent right after the empty-path callback when decoding ran out of memory.
     */
    public static native void ackLowMemory();
    public static native void ackPictureDetectLabels( float fConfidence, String szLabelName );
    public static native void ackPictureDetectLabelsEnd();
    /**
     * Receives the EXIF orientation code, which falls back to ORIENTATION_NORMAL when the tag is
     * missing. It is always sent just before the matching camera or album path callback.
     */
    public static native void ackPictureOrientation( int orientation );


}

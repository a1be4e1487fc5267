// Stand-in for the game's C++ side of PictureFragment's natives: records each call.
package enginestub;

import com.zalvovan.koongyacm.PictureFragment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PictureFragment.class)
public class ShadowPictureFragment {
    @Implementation
    protected static void ackCameraPicture(String path) {
        NativeRecord.record("PictureFragment.ackCameraPicture", path);
    }

    @Implementation
    protected static void ackAlbumPicture(String path) {
        NativeRecord.record("PictureFragment.ackAlbumPicture", path);
    }

    @Implementation
    protected static void ackAlbumPictureUnSupportExt(String path) {
        NativeRecord.record("PictureFragment.ackAlbumPictureUnSupportExt", path);
    }

    @Implementation
    protected static void ackSaveToGallery(boolean ret) {
        NativeRecord.record("PictureFragment.ackSaveToGallery", ret);
    }

    @Implementation
    protected static void ackLowMemory() {
        NativeRecord.record("PictureFragment.ackLowMemory");
    }

    @Implementation
    protected static void ackPictureDetectLabels(float confidence, String labelName) {
        NativeRecord.record("PictureFragment.ackPictureDetectLabels", confidence, labelName);
    }

    @Implementation
    protected static void ackPictureDetectLabelsEnd() {
        NativeRecord.record("PictureFragment.ackPictureDetectLabelsEnd");
    }

    @Implementation
    protected static void ackPictureOrientation(int orientation) {
        NativeRecord.record("PictureFragment.ackPictureOrientation", orientation);
    }
}

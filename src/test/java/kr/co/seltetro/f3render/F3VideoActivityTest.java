/*
 * Checks video playback by F3VideoActivity inside the content view of F3RenderActivity, with
 * ShadowMediaPlayer acting as the media framework. setUp makes any source playable, keeps each
 * created player, and turns a file-descriptor source into its first bytes so a video read out of
 * an OBB zip can be recognized. play() starts playback and fires the surface callbacks that
 * Robolectric does not fire itself, and videoSize calls the player's registered size listener.
 * tearDown finishes any video left open so its static instance does not carry over into the next
 * test.
 */
package kr.co.seltetro.f3render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import enginestub.NativeRecord;
import enginestub.ShadowF3VideoActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class F3VideoActivityTest {
    private F3RenderActivity activity;
    private ViewGroup content;
    private MediaPlayer player;

    @Before
    public void setUp() {
        // The media framework's part: any source plays, and a descriptor source is known by its first bytes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Keeps the most recently created player, which videoSize and the data-source asserts use.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
        // Reads up to 8 bytes at the descriptor's offset; an 8-byte entry such as "OBBVIDEO"
        // becomes the whole source key, and a read at end of file leaves position 0 and an empty
        // string.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            ByteBuffer bytes = ByteBuffer.allocate(8);
            try {
                new FileInputStream(fd).getChannel().read(bytes, offset);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            return new String(bytes.array(), 0, bytes.position(), StandardCharsets.US_ASCII);
        });
        activity = Robolectric.buildActivity(F3RenderActivity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
        // With no OBB path set, relative names are looked up only outside the zip unless a test
        // sets one.
        F3VideoActivity.setObbfilepath(null);
        ShadowF3VideoActivity.setScalingMode(ShadowF3VideoActivity.FILL_SCREEN);
        NativeRecord.clear();
    }

    @After
    public void tearDown() {
        if (F3VideoActivity.sharedInstance() != null) {
            F3VideoActivity.sharedInstance().doFinish();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays fileUri and lets the host create the video surface, as the window system would. */
    private SurfaceView play(String fileUri) {
        F3VideoActivity.play(fileUri);
        idle();
        // The video's layout is the last child added to content; within it, child 1 is the video
        // surface and child 0 the screen surface.
        FrameLayout layout = (FrameLayout) content.getChildAt(content.getChildCount() - 1);
        SurfaceView video = (SurfaceView) layout.getChildAt(1);
        SurfaceHolder holder = video.getHolder();
        // Each registered callback gets surfaceCreated by hand, as the window system would do when
        // the surface appears.
        for (SurfaceHolder.Callback callback : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        idle();
        return video;
    }

    private void videoSize(int width, int height) {
        // The listener is read by reflection from MediaPlayer's private field, where
        // F3VideoActivity's registration put it.
        MediaPlayer.OnVideoSizeChangedListener listener = ReflectionHelpers.getField(player, "mOnVideoSizeChangedListener");
        listener.onVideoSizeChanged(player, width, height);
    }

    private static String awaitLast(String name) throws InterruptedException {
        NativeRecord.Call call = NativeRecord.await(name);
        assertTrue(call.thread.startsWith("GLThread"));
        return call.args.toString();
    }

    @Test
    public void videoPlaysPausesResumesStopsAndFinishes() throws Exception {
        File movie = new File(activity.getFilesDir(), "opening.mp4");
        Files.write(movie.toPath(), new byte[] {1, 2, 3});
        play(movie.getPath());
        // An absolute path is handed to the player unchanged as its data source.
        assertEquals(DataSource.toDataSource(movie.getPath()), shadowOf(player).getDataSource());
        videoSize(640, 480);
        // The playing notice is awaited only after the size report, so it follows a known,
        // non-zero video size.
        awaitLast("F3VideoActivity.nativeOnPlaying");
        assertTrue(player.isPlaying());

        F3VideoActivity video = F3VideoActivity.sharedInstance();
        video.pause();
        awaitLast("F3VideoActivity.nativeOnPaused");
        NativeRecord.clear();
        video.resume();
        awaitLast("F3VideoActivity.nativeOnPlaying");
        video.stop();
        awaitLast("F3VideoActivity.nativeOnStopped");
        int views = content.getChildCount();
        video.doFinish();
        // Finishing removes exactly one view, the video layout.
        assertEquals(views - 1, content.getChildCount());
    }

    @Test
    public void relativeNamesComeFromTheObbZipElseAssetsAndMissingFilesAreReported() throws Exception {
        File obb = new File(activity.getFilesDir(), "main.1.obb");
        byte[] data = "OBBVIDEO".getBytes(StandardCharsets.US_ASCII);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            ZipEntry entry = new ZipEntry("movies/intro.mp4");
            CRC32 crc = new CRC32();
            crc.update(data);
            // A STORED entry is uncompressed, and ZipOutputStream requires its size and CRC to be
            // set before putNextEntry.
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(data.length);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(data);
        }
        F3VideoActivity.setObbfilepath(obb.getPath());
        play("movies/intro.mp4");
        // The source equals the entry's bytes, so the descriptor pointed at the entry's data
        // inside the zip.
        assertEquals(DataSource.toDataSource("OBBVIDEO"), shadowOf(player).getDataSource());
        F3VideoActivity.sharedInstance().doFinish();
        idle();

        F3VideoActivity.setObbfilepath(null);
        play("movies/missing.mp4");
        // Without an OBB the name is searched elsewhere, and a missing file is reported to the
        // engine with the exception's text.
        assertTrue(awaitLast("F3VideoActivity.nativeOnError").contains("FileNotFoundException"));
    }

    @Test
    public void scalingFollowsTheEngineModeOnceTheVideoSizeIsKnown() throws Exception {
        SurfaceView video = play(new File(activity.getFilesDir(), "m.mp4").getPath());
        SurfaceView screen = (SurfaceView) ((ViewGroup) video.getParent()).getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(screen).getFakeSurfaceHolder().getCallbacks()) {
            // The screen surface reports 1280x720, which is the area the scaling modes fit into.
            callback.surfaceChanged(screen.getHolder(), 0, 1280, 720);
        }
        videoSize(0, 0);
        // A zero video size raises an error and no playing notice.
        assertEquals("[size is zero]", awaitLast("F3VideoActivity.nativeOnError"));
        assertNull(NativeRecord.last("F3VideoActivity.nativeOnPlaying"));
        videoSize(640, 480);
        F3VideoActivity instance = F3VideoActivity.sharedInstance();
        String sizes = "";
        for (int mode : new int[] {ShadowF3VideoActivity.ASPECT_FIT, ShadowF3VideoActivity.ASPECT_FILL, ShadowF3VideoActivity.FILL_SCREEN}) {
            ShadowF3VideoActivity.setScalingMode(mode);
            instance.doChangeScalingMode();
            idle();
            sizes += video.getLayoutParams().width + "x" + video.getLayoutParams().height + " ";
        }
        // A 640x480 video is 4:3 on 1280x720: fit limits the height to 720, giving 960x720; fill
        // spans the width of 1280, giving 1280x960; fill screen uses -1, MATCH_PARENT, both ways.
        assertEquals("960x720 1280x960 -1x-1 ", sizes);

        // A landscape video on a portrait surface is fitted to the width.
        ShadowF3VideoActivity.setScalingMode(ShadowF3VideoActivity.ASPECT_FIT);
        for (SurfaceHolder.Callback callback : shadowOf(screen).getFakeSurfaceHolder().getCallbacks()) {
            // A surface change alone re-applies the current mode, with no call to
            // doChangeScalingMode and no idle.
            callback.surfaceChanged(screen.getHolder(), 0, 720, 1280);
        }
        // Fit on 720 wide gives 720 by 720 * 3 / 4 = 540.
        assertEquals("720x540", video.getLayoutParams().width + "x" + video.getLayoutParams().height);
    }

    @Test
    public void eachMainActivityEndsTheVideoOnceAcrossRepeatedPlays() throws Exception {
        // Clears the static instance so an earlier test's video cannot make the null check pass or
        // fail.
        ReflectionHelpers.setStaticField(F3VideoActivity.class, "s_Instance", null);
        String movie = new File(activity.getFilesDir(), "m.mp4").getPath();
        // Two rounds check that a second main activity, destroyed in turn, also ends its video and
        // clears the instance.
        for (int i = 0; i < 2; i++) {
            ActivityController<F3RenderActivity> main = Robolectric.buildActivity(F3RenderActivity.class).setup();
            F3VideoActivity.play(movie);
            idle();
            main.pause().stop().destroy();
            assertNull(F3VideoActivity.sharedInstance());
        }
    }
}

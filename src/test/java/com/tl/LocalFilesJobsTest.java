/*
 * Robolectric tests that open the main menu's recordings and photo rows over folders and files
 * written under Utils.getSDPath() plus "tl/", then drive the list, the video player and the photo
 * viewer through their views. Each test builds its own files with the helpers at the end, and
 * every test runs between the JobSupport setup and teardown calls. Playback checks read the
 * FrameRender of the application's first PlayObject, counting decoded frames and comparing the
 * last frame with the text written into each .h264 file. Robolectric creates no surface, so the
 * tests call the player's surface callbacks themselves.
 */
package com.tl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tl.activity.AcMainMenu;
import com.tl.activity.CommonActivity;
import com.tl.activity.PhotoActivity;
import com.tl.activity.VideoActivityTestPlay;
import com.tl.bean.PlayObject;
import com.tl.common.WjApplication;
import com.tl.util.Utils;
import com.vonchenchen.android_video_demos.codec.FrameRender;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Local recordings and photos, from the main menu over files under the app's storage root. */
@RunWith(RobolectricTestRunner.class)
public class LocalFilesJobsTest {

    /**
     * Modification times for the fake folders and photos; T2 is exactly one hour (3,600,000 ms)
     * after T1, so T2's entry is the newer one in each listing.
     */
    private static final long T1 = 1714550400000L, T2 = T1 + 3600000L;

    @Before
    public void setUp() throws Exception {
        JobSupport.startServer();
        JobSupport.grantStorage();
    }

    @After
    public void tearDown() {
        JobSupport.stopAll();
    }

    @Test
    public void recordingListPlaysFilesWithPauseSnapshotAndDoubleSpeed() throws Exception {
        // Four files in the older folder and one in the newer, so the two rows can be told apart
        // by position.
        File bus = recording("Bus 101#tl#05-01-08-00-00", 4, T1);
        recording("Van 7#tl#05-01-09-00-00", 1, T2);
        JobSupport.openMenuRow(JobSupport.login(), 1);
        CommonActivity rec = JobSupport.follow(CommonActivity.class);
        RecyclerView rv = rec.findViewById(R.id.recycler_view);
        // The rows are not assumed to exist right after the screen opens, so the test waits until
        // row 1 has a bound view holder before reading text from it.
        JobSupport.waitFor("the folders listed", () -> rv.getAdapter() != null && rv.findViewHolderForAdapterPosition(1) != null);
        // newest first, the title before "#tl#" and the folder's time
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Van 7", text(rv, 0, R.id.fileName));
        assertEquals("Bus 101", text(rv, 1, R.id.fileName));
        // The fileSize view shows the folder's modification time, formatted in the default time
        // zone, rather than a size.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(T1)), text(rv, 1, R.id.fileSize));

        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        VideoActivityTestPlay play = JobSupport.follow(VideoActivityTestPlay.class);
        assertEquals(bus.getAbsolutePath(), play.getIntent().getStringExtra("filePath"));
        assertEquals("Bus 101", ((TextView) play.findViewById(R.id.Tvtitle)).getText().toString());
        // The base count is taken before the surface exists, so later counts measure only frames
        // decoded by this playback.
        FrameRender render = WjApplication.getInstance().getPlayObject().get(0).frameRender;
        int base = render.getFrameCount();
        surfaceCreated(play.findViewById(R.id.videoPlay));

        // pause after the first file: nothing more is decoded while paused
        JobSupport.waitFor("the first file decoded", () -> render.getFrameCount() > base);
        // The first tap on iv_play pauses playback.
        JobSupport.tap(play.findViewById(R.id.iv_play));
        int paused = render.getFrameCount() - base;
        JobSupport.pause(1000);
        assertEquals(paused, render.getFrameCount() - base);
        // Fewer than four frames shows the pause took effect before the whole folder was played.
        assertTrue(paused < 4);

        // snapshot of the file shown while paused: a jpeg in the photo folder
        JobSupport.tap(play.findViewById(R.id.iv_scr));
        assertEquals(JobSupport.app().getString(R.string.scrPhoto), ShadowToast.getTextOfLatestToast());
        // The photo folder starts empty in this test, so exactly one file means the snapshot wrote
        // one jpeg.
        File[] photos = new File(Utils.getSDPath() + "tl/photo").listFiles();
        assertNotNull(photos);
        assertEquals(1, photos.length);
        assertTrue(photos[0].getName().endsWith(".jpeg"));

        // resume: the remaining files, each once, then the end dialog
        JobSupport.tap(play.findViewById(R.id.iv_play));
        AlertDialog end = endDialog();
        JobSupport.waitFor("the last file decoded", () -> render.getFrameCount() - base >= 4);
        // Exactly four, not at least four: pausing and resuming must neither repeat nor skip a
        // file.
        assertEquals(4, render.getFrameCount() - base);
        // contents() builds each expected frame from the full folder name, marker included, for
        // example "Bus 101#tl#05-01-08-00-00 frame 3".
        assertTrue(Arrays.asList(contents(bus)).contains(new String(render.getLastFrame())));

        // 2X: all files again from the first, at a quarter of the interval
        end.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The clock starts after the end dialog's negative button is pressed, which restarts
        // playback from the first file.
        long start = SystemClock.uptimeMillis();
        JobSupport.tap(play.findViewById(R.id.iv_audio));
        assertEquals("2X", ((TextView) play.findViewById(R.id.iv_audio)).getText().toString());
        AlertDialog again = endDialog();
        // A second end dialog instance, not the one already shown.
        assertTrue(again != end);
        // Five 200 ms ticks (1000 ms) is the upper bound for playing all four files again at the
        // faster speed.
        assertTrue(SystemClock.uptimeMillis() - start < 5 * 200);
        // Eight in total: four from the first run and four from the replay.
        JobSupport.waitFor("all files decoded again", () -> render.getFrameCount() - base == 8);

        // The positive button closes the player.
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JobSupport.waitFor("the player to close", play::isFinishing);
    }

    @Test
    public void photoGridOpensTappedPhoto() throws Exception {
        File photoDir = new File(Utils.getSDPath() + "tl/photo");
        // The older, smaller photo; with newest first it sits at grid position 1.
        File small = jpeg(photoDir, "1.jpeg", 32, 24, T1);
        jpeg(photoDir, "2.jpeg", 64, 48, T2);
        JobSupport.openMenuRow(JobSupport.login(), 2);
        PhotoActivity photos = JobSupport.follow(PhotoActivity.class);
        GridView grid = photos.findViewById(R.id.gr_nav_select);
        assertEquals(2, grid.getAdapter().getCount());
        // Grid items are the File objects themselves, so equality is checked against the file just
        // written.
        assertEquals(small, grid.getAdapter().getItem(1));

        // getView builds the cell for position 1 and clicking it opens the viewer, as tapping the
        // grid would.
        grid.getAdapter().getView(1, null, grid).performClick();
        CommonActivity shown = JobSupport.follow(CommonActivity.class);
        assertEquals("photo", shown.getIntent().getStringExtra("titleFlag"));
        assertEquals(small.getAbsolutePath(), shown.getIntent().getStringExtra("path"));
        JobSupport.waitFor("the photo fragment", () -> shown.findViewById(R.id.ivPhoto) != null);
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.ivPhoto)).getDrawable()).getBitmap();
        // 32 by 24 matches the written jpeg, so the viewer shows the photo at its stored size.
        assertEquals(32, bitmap.getWidth());
        assertEquals(24, bitmap.getHeight());
    }

    @Test
    public void emptyOrMissingFoldersListNothing() {
        // No folders are created, so both screens open over missing directories.
        AcMainMenu menu = JobSupport.login();
        JobSupport.openMenuRow(menu, 1);
        CommonActivity rec = JobSupport.follow(CommonActivity.class);
        JobSupport.waitFor("the recordings screen", () -> rec.findViewById(R.id.recycler_view) != null);
        assertEquals(JobSupport.app().getString(R.string.fileNull), ShadowToast.getTextOfLatestToast());
        // An empty recordings folder shows the fileNull toast and leaves the list with no adapter
        // at all.
        assertEquals(null, ((RecyclerView) rec.findViewById(R.id.recycler_view)).getAdapter());

        JobSupport.openMenuRow(menu, 2);
        PhotoActivity photos = JobSupport.follow(PhotoActivity.class);
        // The photo grid, by contrast, gets an adapter with zero items.
        assertEquals(0, ((GridView) photos.findViewById(R.id.gr_nav_select)).getAdapter().getCount());
    }

    @Test
    public void folderWithoutMarkerIsListedByItsName() throws Exception {
        // Without "#tl#" the whole folder name is the title, and the newer marked folder still
        // comes first.
        recording("Trip", 1, T1);
        recording("Van 7#tl#05-01-09-00-00", 1, T2);
        JobSupport.openMenuRow(JobSupport.login(), 1);
        CommonActivity rec = JobSupport.follow(CommonActivity.class);
        RecyclerView rv = rec.findViewById(R.id.recycler_view);
        JobSupport.waitFor("the folders listed", () -> rv.getAdapter() != null && rv.findViewHolderForAdapterPosition(1) != null);
        assertEquals("Van 7", text(rv, 0, R.id.fileName));
        assertEquals("Trip", text(rv, 1, R.id.fileName));
    }

    @Test
    public void slowDecodesRunOneAtATimeInRecordedOrderAndCloseTheirFiles() throws Exception {
        File dir = recording("Bus 101#tl#05-01-08-00-00", 5, T1);
        // decoding[0] counts decodes in progress and decoding[1] keeps the highest count seen; one
        // array serves as both data and lock.
        int[] decoding = {0, 0}; // now, most at once
        List<String> order = new ArrayList<>();
        // A decoder that records each chunk's text and takes 250 ms per chunk, so a second tick
        // would overlap it if decodes were not serialised.
        FrameRender slow = new FrameRender() {
            @Override
            public void decodeStream(byte[] data, int length, long codec, Surface surface) {
                synchronized (decoding) {
                    decoding[1] = Math.max(decoding[1], ++decoding[0]);
                    order.add(new String(data, 0, length));
                }
                try {
                    Thread.sleep(250); // longer than the 200 ms tick
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                super.decodeStream(data, length, codec, surface);
                synchronized (decoding) {
                    decoding[0]--;
                }
            }
        };
        // The slow render is registered before the player starts, so the player decodes through
        // it.
        WjApplication.getInstance().addFrameRender(new PlayObject(slow, slow.get_codec()));
        surfaceCreated(player(dir).findViewById(R.id.videoPlay));
        JobSupport.waitFor("all files decoded", () -> slow.getFrameCount() == 5);
        // One more tick's wait lets any extra decode start and be counted before the checks.
        JobSupport.pause(200);
        // A peak of 1 means no two decodes ever overlapped.
        assertEquals(1, decoding[1]);
        assertEquals(Arrays.asList(contents(dir)), order);
        // The real path resolves symbolic links so it compares equal to the targets read from
        // /proc/self/fd, which only exists on Linux-style systems.
        Path real = dir.toPath().toRealPath();
        long open = 0;
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                // Each open descriptor whose target lies inside the recording folder counts as a
                // file left open.
                if (Files.readSymbolicLink(fd.toPath()).startsWith(real)) open++;
            } catch (IOException gone) {
                // closed meanwhile
            }
        }
        assertEquals(0, open);
    }

    @Test
    public void hiddenOrPausedPlayerDecodesNothing() throws Exception {
        File dir = recording("Bus 101#tl#05-01-08-00-00", 4, T1);
        VideoActivityTestPlay play = player(dir);
        FrameRender render = WjApplication.getInstance().getPlayObject().get(0).frameRender;
        SurfaceView view = play.findViewById(R.id.videoPlay);
        surfaceCreated(view);
        JobSupport.waitFor("the first file decoded", () -> render.getFrameCount() > 0);

        // the user leaves and comes back: nothing while the surface is gone, then on from there
        surfaceDestroyed(view);
        // While the surface is gone no frame may be decoded; left is the count reached before
        // leaving.
        int left = assertNoFrames(render);
        surfaceCreated(view);
        // After the surface returns, decoding goes on past where it stopped.
        JobSupport.waitFor("the next file", () -> render.getFrameCount() > left);

        // paused, away and back, and the speed changed: still paused
        JobSupport.tap(play.findViewById(R.id.iv_play));
        int paused = assertNoFrames(render);
        surfaceDestroyed(view);
        surfaceCreated(view);
        JobSupport.tap(play.findViewById(R.id.iv_audio));
        JobSupport.pause(1000);
        assertEquals(paused, render.getFrameCount());

        // play: all files from the first
        JobSupport.tap(play.findViewById(R.id.iv_play));
        // Pressing play again runs all four files from the first and ends with the end dialog.
        endDialog();
        JobSupport.waitFor("all files decoded", () -> render.getFrameCount() == paused + 4);
    }

    // ---- helpers ----

    private static VideoActivityTestPlay player(File dir) {
        // Launches the player directly on one folder, skipping the menu and the list.
        Intent intent = new Intent(JobSupport.app(), VideoActivityTestPlay.class)
                .putExtra("filePath", dir.getAbsolutePath()).putExtra("title", "Bus 101");
        return JobSupport.launch(VideoActivityTestPlay.class, intent);
    }

    /** No frame over a second, once what was under way has landed; gives the count. */
    private static int assertNoFrames(FrameRender render) {
        // The first 300 ms lets a decode already under way finish before the count is taken.
        JobSupport.pause(300);
        int before = render.getFrameCount();
        JobSupport.pause(1000);
        assertEquals(before, render.getFrameCount());
        return before;
    }

    private static String text(RecyclerView rv, int row, int id) {
        return ((TextView) rv.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    /** A recorded folder as the live screen writes it: N.h264 files, each one decoder chunk. */
    private static File recording(String name, int files, long time) throws IOException {
        File dir = new File(Utils.getSDPath() + "tl/video/" + name);
        assertTrue(dir.mkdirs());
        for (int n = 0; n < files; n++) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, n + ".h264"))) {
                // Each file holds plain text such as "Trip frame 0", which the test compares with
                // the render's last frame.
                out.write((name + " frame " + n).getBytes());
            }
        }
        // The time is set after the files are written, because adding files changes the folder's
        // modification time.
        assertTrue(dir.setLastModified(time));
        return dir;
    }

    private static String[] contents(File dir) {
        // The expected list is sized from the folder's entry count, so it holds only while the
        // folder contains just the N.h264 files.
        String[] out = new String[dir.list().length];
        for (int n = 0; n < out.length; n++) out[n] = dir.getName() + " frame " + n;
        return out;
    }

    private static File jpeg(File dir, String name, int w, int h, long time) throws IOException {
        // mkdirs is not asserted here because the second photo goes into a folder that already
        // exists.
        dir.mkdirs();
        File f = new File(dir, name);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The time decides the photo's place in the newest-first grid.
        assertTrue(f.setLastModified(time));
        return f;
    }

    /** Robolectric creates no surface: tell the player's holder callbacks, as Android would. */
    private static void surfaceCreated(SurfaceView view) {
        for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(view.getHolder());
    }

    private static void surfaceDestroyed(SurfaceView view) {
        // The counterpart of surfaceCreated: tells each callback that the surface is gone, as
        // leaving the screen would.
        for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) c.surfaceDestroyed(view.getHolder());
    }

    private static AlertDialog endDialog() {
        String message = JobSupport.app().getString(R.string.play_info);
        AlertDialog[] found = new AlertDialog[1];
        // Polls the latest dialog until it is a showing AlertDialog with the play_info message;
        // found is an array so the lambda can store the match.
        JobSupport.waitFor("the end dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d instanceof AlertDialog && d.isShowing()
                    && message.equals(shadowOf((AlertDialog) d).getMessage().toString())) {
                found[0] = (AlertDialog) d;
            }
            return found[0] != null;
        });
        return found[0];
    }
}

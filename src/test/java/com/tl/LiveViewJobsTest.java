/*
 * Exercises the four-tile live view of one device. Tests log in through JobSupport, open
 * VideoActivityTest while holding the event bus, and wait until each tile's FrameRender in the
 * application's play objects has drawn frames. They then drive the fragment with touch events and
 * the activity's buttons for play, snapshot, record, listen and talk. The checks cover renderer
 * counts, surfaces, files under the SD path, AudioTrack data caught by the listener, and the
 * fragment's private fields read through get. open sets the live and four fields, which the
 * helpers and tearDown read.
 */
package com.tl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tl.activity.MainActivity;
import com.tl.activity.VideoActivityTest;
import com.tl.activity.adapter.FileAdapter;
import com.tl.activity.fragment.VideoFourFragment;
import com.tl.activity.fragment.VideoFragment;
import com.tl.activity.fragment.VideoNineFragment;
import com.tl.bean.Devices;
import com.tl.bean.PlayObject;
import com.tl.bean.VideoConnect;
import com.tl.common.AudioTrackPlay;
import com.tl.common.RecDialog;
import com.tl.common.WjApplication;
import com.tl.util.Const;
import com.tl.util.Utils;
import com.vonchenchen.android_video_demos.codec.FrameRender;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

/** The four-tile live view of device 10001 ("Bus 101", 4 channels in the data file). */
@RunWith(RobolectricTestRunner.class)
public class LiveViewJobsTest {

    /**
     * Index i in both arrays is tile i: TILES are the frames that receive touches, and SURFACES
     * are the PlaySurfaceViews whose surfaces the renderers draw on.
     */
    private static final int[] TILES = {R.id.fr_suf1, R.id.fr_suf2, R.id.fr_suf3, R.id.fr_suf4};
    private static final int[] SURFACES = {R.id.videoPlay1, R.id.videoPlay2, R.id.videoPlay3, R.id.videoPlay4};

    private VideoActivityTest live;
    private VideoFourFragment four;
    /**
     * AudioTrack writes arrive on player threads while the test thread reads, hence a
     * copy-on-write list.
     */
    private final List<byte[]> played = new CopyOnWriteArrayList<>();
    /**
     * Records each buffer written to any AudioTrack; it is registered in setUp and removed in
     * tearDown.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> played.add(data);

    @Before
    public void setUp() throws Exception {
        JobSupport.startServer();
        ShadowAudioTrack.addAudioDataListener(listener);
    }

    @After
    public void tearDown() throws Exception {
        // four stays null when a test never opens the live view; otherwise any talk reader it left
        // open is closed through its close method.
        if (four != null) {
            Object voice = get(four, "readVoice");
            if (voice != null) voice.getClass().getMethod("close").invoke(voice);
        }
        // AudioTrackPlay is a singleton, so its track is closed here or it would carry over into
        // the next test.
        AudioTrackPlay.getInstance().close();
        ShadowAudioTrack.removeAudioDataListener(listener);
        // Removes the microphone source that the talk test installs.
        ShadowAudioRecord.clearSource();
        JobSupport.stopAll();
    }

    // ---- Live view ----

    @Test
    public void liveViewFromMenuDecodesEachChannelOnItsTile() {
        // Menu row 0 opens MainActivity for live viewing, the mode whose device tap starts
        // VideoActivityTest.
        JobSupport.openMenuRow(JobSupport.login(), 0);
        MainActivity main = JobSupport.follow(MainActivity.class);
        RecyclerView rv = main.findViewById(R.id.recycler_view);
        FileAdapter rows = (FileAdapter) rv.getAdapter();
        // Waits until the first row carries its count text in str, so the list holds server data
        // before the group is tapped.
        JobSupport.waitFor("the device counts", () -> rows.getItemCount() > 0 && ((Devices) rows.getItem(0)).str != null);
        JobSupport.tapDevice(rv, "North Depot");
        JobSupport.tapDevice(rv, "Bus 101");
        // follow runs inside open, so the bus is held while the started activity is set up.
        open(() -> JobSupport.follow(VideoActivityTest.class));
        assertEquals("10001", live.getIntent().getStringExtra("deviceId"));

        // The channel count comes from the server's data for device 10001, so the loop covers each
        // channel the server streams.
        int channels = JobSupport.server.getData().device("10001").channels;
        assertEquals(4, channels);
        waitForFrames(channels, 5);
        for (int i = 0; i < channels; i++) {
            FrameRender r = renderer(i);
            // Each renderer must draw on the surface of its own tile, and the last frame's channel
            // byte must equal the tile index.
            assertSame("tile " + i, surface(i), r.getLastSurface());
            assertEquals("channel shown on tile " + i, i, channelOf(r.getLastFrame()));
            // The tile's progress bar is hidden once frames arrive.
            assertEquals(View.GONE, four.getView().findViewById(
                    new int[]{R.id.pbVideo1, R.id.pbVideo2, R.id.pbVideo3, R.id.pbVideo4}[i]).getVisibility());
        }
    }

    @Test
    public void tapSelectsTileAndDoubleTapEnlargesAndRestores() {
        openLive("10001", "Bus 101");
        View fr = four.getView();
        assertEquals(0, four.getCur());
        // A single touch down selects the tile; getCur is zero-based, so the fourth tile is 3.
        touch(fr.findViewById(TILES[3]), 1);
        JobSupport.waitFor("tile 4 selected", () -> four.getCur() == 3);

        // Enlarging shrinks the row layout ll_video and the third tile to under 10 px; restoring
        // gives back MATCH_PARENT and weight 1.
        View otherRow = fr.findViewById(R.id.ll_video), sameRow = fr.findViewById(TILES[2]);
        View fullScreen = live.findViewById(R.id.fr_vh);
        // Two touch downs count as a double tap, which hides fr_vh while the tile is enlarged.
        touch(fr.findViewById(TILES[3]), 2);
        JobSupport.waitFor("tile 4 enlarged", () -> fullScreen.getVisibility() == View.GONE);
        assertTrue(otherRow.getLayoutParams().width < 10 && otherRow.getLayoutParams().height < 10);
        assertTrue(sameRow.getLayoutParams().width < 10);
        assertEquals(3, four.getCur());

        touch(fr.findViewById(TILES[3]), 2);
        JobSupport.waitFor("grid restored", () -> fullScreen.getVisibility() == View.VISIBLE);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, otherRow.getLayoutParams().width);
        assertEquals(1f, ((LinearLayout.LayoutParams) otherRow.getLayoutParams()).weight, 0f);
        assertEquals(1f, ((LinearLayout.LayoutParams) sameRow.getLayoutParams()).weight, 0f);
    }

    @Test
    public void stopAllEndsEveryStreamAndPlayStartsThemAgain() {
        JobSupport.grantStorage();
        openLive("10001", "Bus 101");
        // The list is copied because the fragment removes readers from sockets as they close.
        List<?> readers = new ArrayList<>((List<?>) get(four, "sockets"));
        assertEquals(4, readers.size());
        // The first fr_play tap stops every stream, and each reader's sock_Video is already closed
        // when performClick returns.
        live.findViewById(R.id.fr_play).performClick();
        for (Object r : readers) assertTrue("stream closed", ((Socket) get(r, "sock_Video")).isClosed());
        // Moves the main looper's clock on 2.6 s so the posted work that hides the surfaces runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        for (int id : SURFACES) assertEquals(View.INVISIBLE, four.getView().findViewById(id).getVisibility());
        int[] stopped = counts();
        JobSupport.pause(400);
        assertArrayEquals("no frames after stop", stopped, counts());
        live.findViewById(R.id.fr_scr).performClick();
        // A screenshot taken while nothing plays produces the "Screenshot null" toast.
        JobSupport.waitFor("a toast", () -> ShadowToast.showedToast("Screenshot null"));

        // Waits over a second so the next tap on fr_play falls outside the tap window.
        JobSupport.pause(1100);
        live.findViewById(R.id.fr_play).performClick();
        // A second fr_play tap makes the surfaces visible again at once; frames then must follow
        // on all four tiles.
        for (int id : SURFACES) assertEquals(View.VISIBLE, four.getView().findViewById(id).getVisibility());
        framesAgainOnEveryTile(stopped);
    }

    /**
     * Each tile must gain more than two frames over before; for example, before {10,10,10,10} is
     * met only once every count reaches 13.
     */
    private void framesAgainOnEveryTile(int[] before) {
        JobSupport.waitFor("frames again on every tile", () -> {
            int[] now = counts();
            for (int i = 0; i < 4; i++) if (now[i] <= before[i] + 2) return false;
            return true;
        });
    }

    @Test
    public void watchdogReconnectsSilentChannels() throws Exception {
        openLive("10001", "Bus 101");
        // Each reader is closed through its own close method; the two readings 300 ms apart then
        // prove every tile has gone silent.
        for (Object r : new ArrayList<>((List<?>) get(four, "sockets"))) r.getClass().getMethod("close").invoke(r);
        JobSupport.pause(300);
        int[] silent = counts();
        JobSupport.pause(300);
        assertArrayEquals(silent, counts());
        // The last frames are made 20 s old; the watchdog runs every 12 s of the main looper's clock.
        Map<String, VideoConnect> last = get(four, "videoConnects");
        // Backdating each channel's VideoConnect.date makes every channel look silent for 20 s
        // when the watchdog checks.
        for (VideoConnect c : last.values()) c.date = new java.util.Date(System.currentTimeMillis() - 20000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        framesAgainOnEveryTile(silent);
    }

    @Test
    public void watchdogClosesOnlyTheReaderOfTheSilentChannel() throws Exception {
        openLive("10001", "Bus 101");
        List<?> readers = new ArrayList<>((List<?>) get(four, "sockets"));
        // The index field is zero-based, so index 1 is channel 2.
        Object lost = readers.stream().filter(r -> (int) get(r, "index") == 1).findFirst().get();
        lost.getClass().getMethod("close").invoke(lost); // channel 2's stream drops
        // Waits until the fragment has dropped the closed reader from sockets, before the watchdog
        // runs.
        JobSupport.waitFor("its reader dropped", () -> !((List<?>) get(four, "sockets")).contains(lost));
        Map<String, VideoConnect> last = get(four, "videoConnects");
        // Only key "1" is backdated, so the watchdog sees just one silent channel; the other
        // readers' sockets must stay open.
        last.get("1").date = new java.util.Date(System.currentTimeMillis() - 20000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        for (Object r : readers) {
            if (r != lost) assertFalse("other channels play on", ((Socket) get(r, "sock_Video")).isClosed());
        }
    }

    @Test
    public void countAboveFourShowsTheLargerGridWhichKeepsItsDeviceWhenRecreated() {
        JobSupport.login();
        // The Count extra of 9 makes the activity load VideoNineFragment instead of the four-tile
        // fragment.
        ActivityController<VideoActivityTest> c = Robolectric.buildActivity(VideoActivityTest.class,
                liveIntent("10001", "Bus 101").putExtra("Count", 9));
        try {
            // The bus is held during setup for the same reason as in open.
            synchronized (EventBus.getDefault()) {
                c.setup();
            }
            Fragment grid = c.get().getSupportFragmentManager().findFragmentById(R.id.content);
            assertTrue(grid instanceof VideoNineFragment);
            // The device has 4 channels, so only the first four tiles of the grid are expected to
            // draw frames.
            List<PlayObject> tiles = get(grid, "frameRenders");
            JobSupport.waitFor("frames on the device's four tiles",
                    () -> tiles.subList(0, 4).stream().allMatch(t -> t.frameRender.getFrameCount() > 2));
            // After recreate, each restored VideoNineFragment must still carry device 10001.
            c.recreate();
            for (Fragment f : c.get().getSupportFragmentManager().getFragments()) {
                if (f instanceof VideoNineFragment) assertEquals("10001", get(f, "deviceId"));
            }
        } finally {
            // This controller is not in JobSupport's activity list, so it is closed here.
            c.pause().stop().destroy();
        }
    }

    @Test
    public void offlineDeviceRedirectFailsOnEveryChannel() throws Exception {
        JobSupport.login();
        // Device 10002 is marked offline in the server's data.
        assertTrue(!JobSupport.server.getData().device("10002").online);
        open(() -> JobSupport.launch(VideoActivityTest.class, liveIntent("10002", "Bus 102")));
        String format = JobSupport.app().getString(R.string.videoErr);
        for (int i = 0; i < 4; i++) {
            // One videoErr toast is expected per channel, formatted with the zero-based channel
            // index and "Connection failed".
            String text = String.format(format, i, "Connection failed");
            JobSupport.waitFor(text, () -> ShadowToast.showedToast(text));
        }
        JobSupport.pause(300);
        // After the failures there must be no readers and all four frame counts must still be
        // zero.
        assertTrue(((List<?>) get(four, "sockets")).isEmpty());
        assertArrayEquals(new int[4], counts());
    }

    // ---- Snapshot ----

    @Test
    public void snapshotWritesSelectedChannelAsJpeg() throws Exception {
        JobSupport.grantStorage();
        openLive("10001", "Bus 101");
        // Selects tile 2, so the snapshot is taken of channel 2, as the "CH2" in the toast shows.
        touch(four.getView().findViewById(TILES[1]), 1);
        JobSupport.waitFor("tile 2 selected", () -> four.getCur() == 1);
        live.findViewById(R.id.fr_scr).performClick();
        // The file is checked right after the click, so the JPEG is written before performClick
        // returns; its name must be digits followed by .jpeg.
        File[] made = new File(Utils.getSDPath() + "tl/photo").listFiles();
        assertEquals(1, made.length);
        assertTrue(made[0].getName().matches("\\d+\\.jpeg"));
        assertTrue(made[0].length() > 0);
        JobSupport.waitFor("a toast", () -> ShadowToast.showedToast("Screenshot CH2success"));
    }

    // ---- Record ----

    @Test
    public void recordWritesSelectedChannelFramesAsNumberedFiles() throws Exception {
        JobSupport.grantStorage();
        openLive("10001", "Bus 101");
        // Recording starts on the selected tile, 0 by default, and its label gains "REC...".
        live.findViewById(R.id.fr_rec).performClick();
        TextView label = four.getView().findViewById(R.id.TvNumber1);
        assertEquals("CH1 REC...", label.getText().toString());
        int start = renderer(0).getFrameCount();
        JobSupport.waitFor("frames recorded", () -> renderer(0).getFrameCount() > start + 10);
        // Tapping another tile while recording is refused with a toast, and the selection stays on
        // tile 0.
        touch(four.getView().findViewById(TILES[2]), 1);
        JobSupport.waitFor("a toast", () -> ShadowToast.showedToast("CH1 recording,Please stop CH1"));
        assertEquals(0, four.getCur());

        // Waits over a second so the stop tap on fr_rec falls outside the tap window.
        JobSupport.pause(1100);
        live.findViewById(R.id.fr_rec).performClick();
        assertEquals("CH1", label.getText().toString());
        File[] dirs = new File(Utils.getSDPath() + "tl/video").listFiles();
        assertEquals(1, dirs.length);
        // The directory name is the title, "#tl#", and five two-digit fields separated by hyphens.
        assertTrue(dirs[0].getName(), dirs[0].getName().matches("Bus 101#tl#\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d"));
        String[] files = dirs[0].list();
        assertTrue(files.length > 10);
        // The files must be numbered 0.h264 up to n-1 without gaps, and each one must hold a
        // channel 0 frame.
        for (int i = 0; i < files.length; i++) {
            byte[] frame = Files.readAllBytes(new File(dirs[0], i + ".h264").toPath());
            assertEquals(i + ".h264", 0, channelOf(frame));
        }
    }

    // ---- Listen ----

    @Test
    public void listenPlaysLiveAudioUntilTurnedOff() throws Exception {
        openLive("10001", "Bus 101");
        live.findViewById(R.id.fr_aduio).performClick();
        JobSupport.waitFor("audio played", () -> played.size() >= 5);
        // Each 0x16 frame carries a 4-byte prefix and 20 ms of 8 kHz PCM: the prefix is dropped.
        assertArrayEquals(tone(0), played.get(0));
        assertArrayEquals(tone(1), played.get(1));
        Object reader = get(four, "readAudio");
        assertNotNull(reader);

        // A second tap turns listening off; after 200 ms for in-flight buffers to land, the played
        // count must hold still for 300 ms.
        live.findViewById(R.id.fr_aduio).performClick();
        JobSupport.waitFor("the audio connection closed", () -> ((Socket) get(reader, "sock_Video")).isClosed());
        JobSupport.pause(200);
        int n = played.size();
        JobSupport.pause(300);
        assertEquals(n, played.size());
    }

    @Test
    public void listenFollowsTheTileTappedNext() throws Exception {
        openLive("10001", "Bus 101");
        live.findViewById(R.id.fr_aduio).performClick();
        JobSupport.waitFor("the audio connection", () -> get(four, "readAudio") != null);
        Object first = get(four, "readAudio");
        touch(four.getView().findViewById(TILES[2]), 1);
        // Selecting tile 3 replaces the audio reader: audioIndex becomes 2 and the first reader's
        // socket is closed.
        JobSupport.waitFor("audio of channel 3", () -> get(four, "readAudio") != first && get(four, "readAudio") != null);
        assertEquals(2, (int) get(four, "audioIndex"));
        assertTrue(((Socket) get(first, "sock_Video")).isClosed());
    }

    // ---- Talk ----

    @Test
    public void talkDialogClosedAfterItsConnectionFailedJustCloses() throws Exception {
        openLive("10001", "Bus 101");
        // With the server gone the talk connection fails, and dismissing the dialog must then only
        // close it, leaving readVoice null.
        JobSupport.server.stop(); // the platform goes away
        live.findViewById(R.id.fr_voice).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        JobSupport.pause(500);
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(get(four, "readVoice"));
    }

    @Test
    public void talkFragmentClosesItsVoiceWithItsViewAndKeepsItsDeviceWhenRecreated() {
        JobSupport.login();
        // A plain FragmentActivity hosts VideoFragment, so the talk fragment is tested apart from
        // the live screen, with device 10001 and index 1.
        ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
        try {
            c.get().getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, VideoFragment.newInstance("10001", 1), "talk").commitNow();
            Fragment talk = c.get().getSupportFragmentManager().findFragmentByTag("talk");
            JobSupport.waitFor("the voice connection", () -> get(talk, "readVoice") != null);
            Object voice = get(talk, "readVoice");
            // Recreating destroys the fragment's view, which must close its voice socket; the
            // restored fragment keeps its deviceId and index and connects again.
            c.recreate();
            assertTrue("closed with its view", ((Socket) get(voice, "sock_Voice")).isClosed());
            Fragment again = c.get().getSupportFragmentManager().findFragmentByTag("talk");
            assertEquals("10001", get(again, "deviceId"));
            assertEquals(1, (int) get(again, "index"));
            JobSupport.waitFor("its voice connection", () -> get(again, "readVoice") != null);
        } finally {
            c.pause().stop().destroy();
        }
    }

    @Test
    public void talkSendsMicrophoneWhilePressedAndDismissCloses() throws Exception {
        shadowOf(JobSupport.app()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Each read sleeps 40 ms and reports the full size without writing into the array, so the
        // recorder delivers buffers at a steady pace.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audio, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        openLive("10001", "Bus 101");
        live.findViewById(R.id.fr_voice).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RecDialog && dialog.isShowing());
        JobSupport.waitFor("the voice connection", () -> get(four, "readVoice") != null);
        Object reader = get(four, "readVoice");
        // The talk connection also plays audio received from the server before anything is
        // pressed.
        JobSupport.waitFor("received audio played", () -> played.size() >= 3);

        View talk = dialog.findViewById(R.id.iv_voice);
        TextView state = dialog.findViewById(R.id.tv_voice);
        // A touch down on iv_voice starts talking, and the state label changes at once.
        touchAction(talk, MotionEvent.ACTION_DOWN);
        assertEquals("Talking...", state.getText().toString());
        int playedAtPress = played.size();
        // Five whole frames of 347 bytes each must reach the server.
        JobSupport.waitFor("microphone frames at the server", () -> JobSupport.server.getVoiceBytesReceived() >= 5 * 347);
        // Playback pauses while talking; one extra buffer is allowed for a write already under way
        // at the press.
        assertTrue("nothing played while talking", played.size() <= playedAtPress + 1);

        touchAction(talk, MotionEvent.ACTION_UP);
        assertEquals("Hold to talk", state.getText().toString());
        // After the touch up, 300 ms lets in-flight frames land, and then the byte count must stay
        // fixed and be a whole number of 347-byte frames.
        JobSupport.pause(300);
        long sent = JobSupport.server.getVoiceBytesReceived();
        JobSupport.pause(300);
        assertEquals(sent, JobSupport.server.getVoiceBytesReceived());
        assertEquals("whole frames of 23 + 4 + 320 bytes", 0, sent % 347);

        dialog.dismiss();
        // Dismissing the dialog clears readVoice and closes the reader's sock_Voice.
        JobSupport.waitFor("the talk connection closed", () -> get(four, "readVoice") == null);
        assertTrue(((Socket) get(reader, "sock_Voice")).isClosed());
    }

    // ---- helpers ----

    private static Intent liveIntent(String deviceId, String title) {
        Intent intent = new Intent();
        // The component is set by class name under Const.PACKAGE; online and maxConnect are passed
        // as bytes, as the activity reads them.
        intent.setClassName(Const.PACKAGE, "com.tl.activity.VideoActivityTest");
        intent.putExtra("online", (byte) 1);
        intent.putExtra("maxConnect", (byte) 4);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("title", title);
        return intent;
    }

    /** Logs in, opens the live view as MainActivity would and waits for frames on all four tiles. */
    private void openLive(String deviceId, String title) {
        JobSupport.login();
        open(() -> JobSupport.launch(VideoActivityTest.class, liveIntent(deviceId, title)));
        // Waits for at least 3 frames on each of the four tiles before any test step runs.
        waitForFrames(4, 3);
    }

    /**
     * Starts the live screen with the bus held, so the media redirect replies, which come back at
     * once on loopback, are posted only after the fragment subscribes in onStart, as a network's
     * delay orders them; EventBus looks subscribers up under its own lock.
     */
    private void open(Supplier<VideoActivityTest> start) {
        synchronized (EventBus.getDefault()) {
            live = start.get();
        }
        // The fragment in R.id.content must be the four-tile one; the cast fails for any other
        // grid.
        four = (VideoFourFragment) live.getSupportFragmentManager().findFragmentById(R.id.content);
        assertNotNull(four);
    }

    private void waitForFrames(int tiles, int min) {
        JobSupport.waitFor("frames on every tile", () -> {
            for (int i = 0; i < tiles; i++) if (renderer(i).getFrameCount() < min) return false;
            return true;
        });
    }

    private static FrameRender renderer(int i) {
        // Index i of the application's play object list is tile i.
        return WjApplication.getInstance().getPlayObject().get(i).frameRender;
    }

    private static int[] counts() {
        int[] c = new int[4];
        for (int i = 0; i < 4; i++) c[i] = renderer(i).getFrameCount();
        return c;
    }

    private android.view.Surface surface(int i) {
        return ((com.tl.activity.PlaySurfaceView) four.getView().findViewById(SURFACES[i])).getHolder().getSurface();
    }

    /** The stand-in's frame body: SPS+PPS+IDR (25 bytes) or a P slice (5), then time, sequence, channel. */
    private static int channelOf(byte[] frame) {
        // Every frame must begin with the 0,0,0,1 start code.
        assertArrayEquals(new byte[]{0, 0, 0, 1}, Arrays.copyOf(frame, 4));
        // The channel byte follows 4 bytes of time and 4 of sequence after the NAL data; for a P
        // slice that is offset 5 + 8 = 13.
        return frame[(frame[4] == 0x67 ? 25 : 5) + 8];
    }

    /** The stand-in's audio: 160 samples of a 440 Hz tone a frame, 16-bit little-endian. */
    private static byte[] tone(int seq) {
        byte[] b = new byte[320];
        for (int i = 0; i < 160; i++) {
            // Sample number seq*160+i keeps the phase continuous across frames, so tone(1) starts
            // at sample 160; the amplitude is 6000 at an 8000 Hz rate.
            short v = (short) (6000 * Math.sin(2 * Math.PI * 440 * (seq * 160 + i) / 8000.0));
            // Each sample is stored low byte first, then high byte, matching 16-bit little-endian
            // PCM.
            b[2 * i] = (byte) v;
            b[2 * i + 1] = (byte) (v >> 8);
        }
        return b;
    }

    /** Taps a tile (touch downs, as PopuClickListener counts them). */
    private static void touch(View v, int taps) {
        // Only touch downs are sent, because the tile's listener counts downs to tell a tap from a
        // double tap.
        for (int i = 0; i < taps; i++) touchAction(v, MotionEvent.ACTION_DOWN);
    }

    private static void touchAction(View v, int action) {
        long now = SystemClock.uptimeMillis();
        // The event sits at (10,10) inside the view, and the looper is idled afterwards so
        // handlers posted by the touch run.
        MotionEvent e = MotionEvent.obtain(now, now, action, 10, 10, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Reads the field of that name from o's class or the nearest superclass that declares it. */
    @SuppressWarnings("unchecked")
    private static <T> T get(Object o, String name) {
        // Walks up from the runtime class, so fields declared in a superclass are found too; a
        // missing field fails the test.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }
}

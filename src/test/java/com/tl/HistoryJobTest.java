/*
 * Drives the history screen end to end under Robolectric. Each test starts the platform server and
 * grants storage, logs in, and reaches HistoryPlayActivity either through the main menu and device
 * list or by launching it with a device id. It then fills the search panel and reads the adapter's
 * rows as Devices, which are checked by file name, start and stop epoch seconds and type. Tapping
 * a row opens VideoPLayActivity; its frame renderer and AudioTrack output are watched to confirm
 * they move and then stop. tearDown closes everything JobSupport opened.
 */
package com.tl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioTrack;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.tl.activity.AcMainMenu;
import com.tl.activity.HistoryPlayActivity;
import com.tl.activity.MainActivity;
import com.tl.activity.VideoPLayActivity;
import com.tl.activity.adapter.FileAdapter;
import com.tl.bean.Devices;
import com.tl.common.WjApplication;
import com.tl.util.PreferencesUtils;
import com.tl.util.Utils;
import com.vonchenchen.android_video_demos.codec.FrameRender;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Recordings of a device searched by date, time, type and channel, and one played back. The
 * screen sends the picked times 3 hours later (HistoryPlayActivity.sendMes), so 05:00 asks 08:00.
 * Data file, device 10001: CH1 type 1 (normal) 08:00-08:10, type 4 09:30-09:32, type 8 (alarm in
 * the type picker) 13:00-13:05; CH2 type 1 08:00-08:10.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryJobTest {

    /**
     * TYPE_ALL and TYPE_ALARM are item positions in the type picker dialog, and CH1 and CH2 are
     * positions in the channel picker; pickOption clicks the item at that index, so these values
     * must follow the pickers' item order.
     */
    private static final int TYPE_ALL = 0, TYPE_ALARM = 1, CH1 = 0, CH2 = 1;

    @Before
    public void setUp() throws Exception {
        // Must run before login: it resets the event bus, the tap windows and the output streams,
        // and it sets JobSupport.server, whose port typeLogin writes into the login form.
        JobSupport.startServer();
        JobSupport.grantStorage();
    }

    @After
    public void tearDown() {
        JobSupport.stopAll();
    }

    @Test
    public void searchedRecordingPlaysWithOverlayControls() throws Exception {
        AcMainMenu menu = JobSupport.login();
        // Row 3 of the main menu opens MainActivity in the mode whose device tap starts
        // HistoryPlayActivity, which the follow below checks.
        JobSupport.openMenuRow(menu, 3);
        RecyclerView devices = JobSupport.follow(MainActivity.class).findViewById(R.id.recycler_view);
        // The group row is tapped first so that its device rows appear; tapDevice waits for each
        // name to show up in the adapter and lays the list out before tapping.
        JobSupport.tapDevice(devices, "North Depot");
        JobSupport.tapDevice(devices, "Bus 101");
        HistoryPlayActivity history = JobSupport.follow(HistoryPlayActivity.class);
        assertEquals("10001", history.getIntent().getStringExtra("deviceId"));

        // 05:00-07:00 asks 08:00-10:00: CH1's two recordings then, not CH2's or 13:00's
        List<Devices> found = search(history, 5, 0, 7, 0, TYPE_ALL, CH1);
        assertEquals(2, found.size());
        assertRecording(found.get(0), "ch01_080000.h264", "08:00", "08:10", "1");
        assertRecording(found.get(1), "ch01_093000.h264", "09:30", "09:32", "4");

        ShadowSystemClock.advanceBy(Duration.ofSeconds(2)); // past the device tap's fast-click window
        RecyclerView list = history.findViewById(R.id.recycler_view);
        // Position 0 is the 08:00 recording; search has already laid the list out, otherwise
        // findViewHolderForAdapterPosition would return null.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        VideoPLayActivity play = JobSupport.follow(VideoPLayActivity.class);
        assertEquals(0, play.getIntent().getIntExtra("index", -1));
        // The player draws into slot 0 of the application's play objects, so the renderer is taken
        // from there.
        FrameRender render = WjApplication.getInstance().getPlayObject().get(0).frameRender;
        AtomicLong audio = new AtomicLong();
        // The listener sums the bytes of every AudioTrack write, so any sound the player produces
        // is counted, whichever track it creates.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (AudioTrack t, byte[] b, android.media.AudioFormat f) -> audio.addAndGet(b.length);
        ShadowAudioTrack.addAudioDataListener(listener);
        // The listener is static on ShadowAudioTrack; the finally block removes it even when an
        // assertion fails, so it cannot keep counting into later tests.
        try {
            JobSupport.waitFor("video and audio of the recording", () -> render.getFrameCount() > 5 && audio.get() > 0);
            // The player's controls sit in the latest popup window rather than in the activity's
            // layout, so their buttons are looked up in its content view.
            View overlay = shadowOf(JobSupport.app()).getLatestPopupWindow().getContentView();
            // the stream is the recording's: its frames carry the recorded seconds from 08:00
            byte[] last = render.getLastFrame();
            // The 4 bytes after the NAL data start at offset 25 when byte 4 is 0x67 and at 5
            // otherwise, as in channelOf in LiveViewJobsTest. The mask reads them as unsigned, so
            // a high bit cannot turn the seconds negative.
            long sec = java.nio.ByteBuffer.wrap(last, last[4] == 0x67 ? 25 : 5, 4).getInt() & 0xffffffffL;
            assertTrue(sec >= epoch("08:00") && sec < epoch("08:10"));

            overlay.findViewById(R.id.iv_play).performClick(); // pause: no more frames
            // assertStill first lets in-flight frames land, then requires the count to stay the
            // same for one second.
            assertStill(render::getFrameCount);
            overlay.findViewById(R.id.iv_play).performClick(); // play again
            // The count is taken right after the second tap, so only frames decoded after resuming
            // satisfy the wait.
            int resumed = render.getFrameCount();
            JobSupport.waitFor("frames after resuming", () -> render.getFrameCount() > resumed + 3);

            overlay.findViewById(R.id.iv_scr).performClick();
            // The snapshot must both show the scrPhoto toast and leave exactly one file in
            // tl/photo under the SD path.
            assertEquals(JobSupport.app().getString(R.string.scrPhoto), ShadowToast.getTextOfLatestToast());
            File[] photos = new File(Utils.getSDPath() + "tl/photo").listFiles();
            assertNotNull(photos);
            assertEquals(1, photos.length);

            overlay.findViewById(R.id.iv_audio).performClick(); // mute: video goes on, sound stops
            // Muting must stop audio writes while the following wait still sees new frames.
            assertStill(audio::get);
            int muted = render.getFrameCount();
            JobSupport.waitFor("video while muted", () -> render.getFrameCount() > muted + 3);
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }

        // Back is sent as a key event so the player runs its own close path; the frame count must
        // then stop moving.
        play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        JobSupport.waitFor("the player to close", play::isFinishing);
        assertStill(render::getFrameCount);
    }

    @Test
    public void searchSendsOnlyAskedRangeTypeAndChannel() throws Exception {
        JobSupport.login();
        // Only the deviceId extra that the device row would pass is supplied; the menu and device
        // list are skipped.
        Intent intent = new Intent(JobSupport.app(), HistoryPlayActivity.class).putExtra("deviceId", "10001");
        HistoryPlayActivity history = JobSupport.launch(HistoryPlayActivity.class, intent);

        // 00:00-04:00 asks 03:00-07:00: nothing recorded, the empty result's toast
        assertEquals(0, search(history, 0, 0, 4, 0, TYPE_ALL, CH1).size());
        assertEquals("size is 0", ShadowToast.getTextOfLatestToast());

        // the whole day of CH1, alarms only
        List<Devices> alarms = search(history, 0, 0, 20, 59, TYPE_ALARM, CH1);
        assertEquals(1, alarms.size());
        assertRecording(alarms.get(0), "ch01_130000.h264", "13:00", "13:05", "8");

        // the whole day, all types, of the second channel
        List<Devices> ch2 = search(history, 0, 0, 20, 59, TYPE_ALL, CH2);
        assertEquals(1, ch2.size());
        assertRecording(ch2.get(0), "ch02_080000.h264", "08:00", "08:10", "1");
    }

    @Test
    public void playerDestroyedWithoutBackStopsItsStream() throws Exception {
        JobSupport.login();
        Intent intent = new Intent(JobSupport.app(), HistoryPlayActivity.class).putExtra("deviceId", "10001");
        HistoryPlayActivity history = JobSupport.launch(HistoryPlayActivity.class, intent);
        search(history, 5, 0, 7, 0, TYPE_ALL, CH1);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2)); // past the login tap's fast-click window
        ((RecyclerView) history.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The wait looks for the start intent without consuming it. The activity is then built
        // here rather than through follow, so this test drives pause, stop and destroy itself and
        // no Back is sent.
        JobSupport.waitFor("the player started", () -> shadowOf(JobSupport.app()).peekNextStartedActivity() != null);
        ActivityController<VideoPLayActivity> play = Robolectric.buildActivity(VideoPLayActivity.class,
                shadowOf(JobSupport.app()).getNextStartedActivity()).setup();
        FrameRender render = WjApplication.getInstance().getPlayObject().get(0).frameRender;
        JobSupport.waitFor("frames of the recording", () -> render.getFrameCount() > 3);

        // JobSupport never sees this controller, so these lifecycle calls are the only ones it
        // gets.
        play.pause().stop().destroy(); // as on rotation: no Back
        assertStill(render::getFrameCount);
    }

    @Test
    public void refusedStreamIsNotRetriedOverAndOver() throws Exception {
        // The media port is read before the server stops, so the player dials a port with nothing
        // listening and the connection is refused.
        int port = JobSupport.server.getMediaPort();
        JobSupport.server.stop();
        PreferencesUtils.putString(JobSupport.app(), "ip", "127.0.0.1");
        // A single row is built by hand, with the file name and type the history list would pass
        // in devicesList.
        Devices rec = new Devices();
        rec.deviceName = "ch01_080000.h264";
        rec.type = "1";
        ArrayList<Devices> list = new ArrayList<>();
        list.add(rec);
        JobSupport.launch(VideoPLayActivity.class, new Intent(JobSupport.app(), VideoPLayActivity.class)
                .putExtra("ip", "127.0.0.1").putExtra("port", port).putExtra("linkId", 1001)
                .putExtra("devicesId", "10001").putExtra("devicesList", list));
        // One second gives the player time to retry; the log count below must still be exactly one
        // connection failure.
        JobSupport.pause(1000);
        long failed = ShadowLog.getLogs().stream().filter(l -> l.msg.contains("onSocketConnectionFailed")).count();
        assertEquals(1, failed);
    }

    // ---- helpers ----

    /** Fills the search panel through its pickers (date 2024-05-01) and waits for the 207 list. */
    private static List<Devices> search(HistoryPlayActivity h, int h1, int m1, int h2, int m2, int type, int channel) {
        // DatePickerDialog months are zero-based, so 4 selects May.
        JobSupport.pickDate(h, R.id.btnDate, 2024, 4, 1);
        JobSupport.pickTime(h, R.id.BtnStartTime, h1, m1);
        JobSupport.pickTime(h, R.id.BtnStopTime, h2, m2);
        pickOption(h, R.id.btnType, type);
        pickOption(h, R.id.btnChannel, channel);
        RecyclerView rv = h.findViewById(R.id.recycler_view);
        // The adapter is fetched before the search so the rows read after the wait come from this
        // same instance.
        FileAdapter adapter = (FileAdapter) rv.getAdapter();
        JobSupport.tap(h.findViewById(R.id.btnSearch));
        // The latest dialog at this point is the one the search tap opened, because the pickers
        // were confirmed earlier; the search counts as finished once it closes.
        JobSupport.waitFor("the 207 list", () -> !ShadowDialog.getLatestDialog().isShowing());
        List<Devices> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) out.add((Devices) adapter.getItem(i));
        // The list is laid out after the rows are copied so that callers can tap view holders by
        // position.
        JobSupport.layout(rv);
        return out;
    }

    /**
     * Opens the button's list dialog, clicks the item at index and confirms with the positive
     * button; the choice is applied only through that confirmation.
     */
    private static void pickOption(Activity a, int button, int index) {
        JobSupport.tap(a.findViewById(button));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(d).clickOnItem(index);
        JobSupport.tap(d.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static void assertRecording(Devices d, String file, String start, String stop, String type) {
        assertEquals(file, d.deviceName);
        // startTime and stopTime are compared as epoch seconds built by epoch, and type as a
        // string.
        assertEquals(epoch(start), d.startTime);
        assertEquals(epoch(stop), d.stopTime);
        assertEquals(type, d.type);
    }

    private static long epoch(String time) {
        // Appends the HH:mm to the searched day and converts it in the JVM's default zone. For
        // example, "08:00" becomes the epoch seconds of 08:00 local time, so the data file's times
        // must be read in that same zone.
        return LocalDateTime.parse("2024-05-01T" + time).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    /** The value does not move over a second, once what was under way has landed. */
    private static void assertStill(java.util.function.LongSupplier value) {
        // The first pause lets frames or audio already under way land, so they are not mistaken
        // for movement during the measured second.
        JobSupport.pause(300);
        long before = value.getAsLong();
        JobSupport.pause(1000);
        assertEquals(before, value.getAsLong());
    }

}

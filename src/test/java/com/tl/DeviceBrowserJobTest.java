/*
 * Each test starts the stub platform server through JobSupport, logs in, opens one main-menu row
 * and follows the started MainActivity, then drives its device list and breadcrumb bar while
 * checking rows, toasts and started intents against the server's PlatformData. Row helpers lay the
 * RecyclerView out before reading holders, and lists that fill in later are polled rather than
 * read once.
 */
package com.tl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tl.activity.AcMainMenu;
import com.tl.activity.LocusGoogleActivity;
import com.tl.activity.MainActivity;
import com.tl.activity.MapsGoogleActivity;
import com.tl.activity.VideoActivityTest;
import com.tl.bean.Devices;
import com.tl.util.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import server.PlatformData;
import server.PlatformServer;

/** The device browser opened from the main menu, against the data file's groups and devices. */
@RunWith(RobolectricTestRunner.class)
public class DeviceBrowserJobTest {

    @Before
    public void setUp() throws Exception {
        JobSupport.startServer();
    }

    @After
    public void tearDown() {
        // Runs after every test, including failed ones.
        JobSupport.stopAll();
    }

    /** Row 0: groups with their counts (203 + 204), each group's devices online first, then live view. */
    @Test
    public void liveRowBrowsesGroupsAndOpensLiveView() throws Exception {
        MainActivity main = openBrowser(JobSupport.login(), 0);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        RecyclerView crumbs = main.findViewById(R.id.title_recycler_view);
        PlatformData data = JobSupport.server.getData();
        // Expected group rows in the data's group order: name plus the counts text built from the
        // same string resource the app uses, with total and online passed as strings.
        List<String> groups = new ArrayList<>();
        for (PlatformData.Group g : data.groups) {
            int total = 0, online = 0;
            for (PlatformData.Device d : data.devices.values()) {
                if (d.group.equals(g.name)) {
                    total++;
                    if (d.online) online++;
                }
            }
            groups.add(g.name + "|" + main.getString(R.string.mDirectoryDesc, "" + total, "" + online));
        }
        // Polls rather than asserting once, because the rows fill in asynchronously.
        JobSupport.waitFor("groups with counts", () -> groups.equals(rows(list, R.id.fileChildCount)));

        for (int i = 0; i < data.groups.size(); i++) {
            String group = data.groups.get(i).name;
            List<String> devices = new ArrayList<>();
            // Online devices first, then offline, each in the data's iteration order; a group with
            // one of each gives [online, offline].
            for (boolean on : new boolean[]{true, false}) {
                for (PlatformData.Device d : data.devices.values()) {
                    if (d.group.equals(group) && d.online == on) {
                        devices.add(d.name + "|" + main.getString(R.string.video_desc, (on ? "Online " : "Offline ") + d.channels));
                    }
                }
            }
            // Opening a group replaces the list with its devices and adds a second breadcrumb
            // reading "group > ".
            tap(list, i);
            assertEquals(devices, rows(list, R.id.fileSize));
            assertEquals(group + " > ", ((TextView) row(crumbs, 1).findViewById(R.id.tv_title_path)).getText().toString());
            // Tapping the first breadcrumb returns to the group list and drops the second crumb,
            // so each loop pass starts from the same state.
            tap(crumbs, 0);
            assertEquals(groups, rows(list, R.id.fileChildCount));
            assertEquals(1, crumbs.getAdapter().getItemCount());
        }

        tap(list, 0);
        // Clears the tap windows between the two back-to-back taps, so the second is not refused
        // as too soon.
        JobSupport.resetTapWindows();
        tap(list, 0);
        // The first device of the first group opens live view with its id, name and 4 channels as
        // extras.
        Intent intent = JobSupport.follow(VideoActivityTest.class).getIntent();
        assertEquals("10001", intent.getStringExtra("deviceId"));
        assertEquals("Bus 101", intent.getStringExtra("title"));
        assertEquals(4, intent.getByteExtra("maxConnect", (byte) 0));
    }

    /**
     * With each group's devices served offline first: the group still lists them online first;
     * Map before the devices are in and an offline device only toast; then Map opens the Google
     * map with every device of 204 under its group.
     */
    @Test
    public void offlineDeviceAndEarlyMapOnlyToast() throws Exception {
        // Reverses the device lines: they are gathered newest-first, then written back into the
        // same line slots, so A, dev1, B, dev2 becomes A, dev2, B, dev1.
        List<String> lines = Files.readAllLines(Paths.get("stubs/server/platform.txt"));
        List<String> devices = new ArrayList<>();
        for (String line : lines) if (line.startsWith("device,")) devices.add(0, line);
        for (int i = 0, k = 0; i < lines.size(); i++) if (lines.get(i).startsWith("device,")) lines.set(i, devices.get(k++));
        Path file = Files.createTempFile("platform", ".txt");
        file.toFile().deleteOnExit();
        Files.write(file, lines);
        JobSupport.server.stop();
        // The old server is stopped first; the new one serves the rewritten copy and replaces
        // JobSupport.server, so later getData calls see the reversed order.
        JobSupport.server = new PlatformServer(file, 0, 0).start();

        MainActivity main = openBrowser(JobSupport.login(), 0);
        // Pressed before waitLoaded, so the devices are not in yet and Map only toasts.
        main.findViewById(R.id.title_bar_right).performClick();
        assertEquals("Devices err", ShadowToast.getTextOfLatestToast());
        RecyclerView list = main.findViewById(R.id.recycler_view);
        waitLoaded(list);
        tap(list, 0);
        // Despite the reversed data, Bus 101 (online) is still listed above Bus 102 (offline).
        assertEquals("[Bus 101|Online 4 Channel(s), Bus 102|Offline 4 Channel(s)]", rows(list, R.id.fileSize).toString());
        JobSupport.resetTapWindows();
        tap(list, 1);
        assertEquals("Devices Offline", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(JobSupport.app()).getNextStartedActivity());

        // Now loaded, Map starts the Google map screen with a map of group name to devices as its
        // serializable extra.
        main.findViewById(R.id.title_bar_right).performClick();
        Intent map = shadowOf(JobSupport.app()).getNextStartedActivity();
        assertEquals(MapsGoogleActivity.class.getName(), map.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Map<String, List<Devices>> cart = (Map<String, List<Devices>>) map.getSerializableExtra("devices");
        // Sets of group/id/online keys, so order and grouping don't matter; the server's boolean
        // is written as 1 or 0 to match the Devices field.
        Set<String> got = new TreeSet<>(), want = new TreeSet<>();
        for (List<Devices> group : cart.values()) for (Devices d : group) got.add(d.deviceAre + "/" + d.deviceId + "/" + d.online);
        for (PlatformData.Device d : JobSupport.server.getData().devices.values()) want.add(d.group + "/" + d.id + "/" + (d.online ? 1 : 0));
        assertEquals(want, got);
    }

    /** Row 4 hides Map; the track screen asks 208 and keeps the GPS server's address from the reply. */
    @Test
    public void trackRowGetsGpsServerAddress() throws Exception {
        MainActivity main = openBrowser(JobSupport.login(), 4);
        assertEquals(View.GONE, main.findViewById(R.id.title_bar_right).getVisibility());
        RecyclerView list = main.findViewById(R.id.recycler_view);
        waitLoaded(list);
        tap(list, 2); // Airport Line
        JobSupport.resetTapWindows();
        tap(list, 0);
        assertEquals("10005", JobSupport.follow(LocusGoogleActivity.class).getIntent().getStringExtra("deviceId"));
        // The GPS address is saved only once the reply to 208 arrives, so the test waits for
        // gpsport before reading both keys.
        JobSupport.waitFor("the GPS server address", () -> PreferencesUtils.getString(JobSupport.app(), "gpsport") != null);
        assertEquals("127.0.0.1", PreferencesUtils.getString(JobSupport.app(), "gpsip"));
        assertEquals("" + JobSupport.server.getGpsPort(), PreferencesUtils.getString(JobSupport.app(), "gpsport"));
    }

    /** Until 204's counts are on the group rows. */
    static void waitLoaded(RecyclerView list) {
        JobSupport.waitFor("device counts", () -> rows(list, R.id.fileChildCount).toString().contains("online"));
    }

    static MainActivity openBrowser(AcMainMenu menu, int row) {
        JobSupport.openMenuRow(menu, row);
        return JobSupport.follow(MainActivity.class);
    }

    /** The rows' name and second text, laid out first. */
    static List<String> rows(RecyclerView rv, int textId) {
        // Each entry is "name|text" from the row's fileName view and the given second view, for
        // every adapter item.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View v = row(rv, i);
            out.add(((TextView) v.findViewById(R.id.fileName)).getText() + "|" + ((TextView) v.findViewById(textId)).getText());
        }
        return out;
    }

    static View row(RecyclerView rv, int i) {
        // View holders exist only for laid-out rows, so layout runs before each lookup; a row
        // outside the laid-out area would give null here.
        JobSupport.layout(rv);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    static void tap(RecyclerView rv, int i) {
        row(rv, i).performClick();
        JobSupport.waitFor("the tap", () -> true);
    }
}

/*
 * Checks login rules that span more than one launch of the screen, and what LoginService posts
 * after login. An Events subscriber registered on the default EventBus in setUp records every
 * MessageEvent, and the tests read its list filtered by event code: 0 for a login, 206 for a GPS
 * push, 404 for a failed connection. The remember test launches the login screen three times and
 * compares its four fields as one '|'-joined string. The GPS test builds its expected values from
 * the server's PlatformData, so it follows the data file rather than fixed coordinates.
 */
package com.tl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.tl.activity.AcMainMenu;
import com.tl.activity.LoginActivity;
import com.tl.activity.MainActivity;
import com.tl.bean.GpsData;
import com.tl.bean.MessageEvent;
import com.tl.service.LoginService;
import com.tl.util.PreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.PlatformData;
import server.PlatformServer;

/** The login's remember/reset rule, and what LoginService makes of GPS pushes and of a dropped connection. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    /** Every MessageEvent the app posts, on the posting thread. */
    public static class Events {
        /**
         * A CopyOnWriteArrayList, because events are added on whatever thread posts them while the
         * test thread iterates the list in texts() and firstFixes. A plain ArrayList could throw
         * ConcurrentModificationException during that iteration.
         */
        final List<MessageEvent> all = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(MessageEvent event) {
            all.add(event);
        }

        /**
         * Returns the messages of the events with the given code, in posting order. For example,
         * texts(404) after the server stops gives the two failure messages.
         */
        List<String> texts(int event) {
            List<String> out = new ArrayList<>();
            for (MessageEvent e : all) if (e.getEvent() == event) out.add(e.getMsg());
            return out;
        }
    }

    /**
     * JUnit makes a new instance for each test, so every test starts with an empty record.
     */
    private final Events events = new Events();

    @Before
    public void setUp() throws Exception {
        JobSupport.startServer();
        // Registered after the server starts and before any login, so the test's own login (event
        // 0) is counted too.
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        JobSupport.stopAll();
    }

    /** "remember" fills the next start's fields; Reset empties the saved values, so the next start is blank. */
    @Test
    public void rememberPrefillsNextStartAndResetClears() {
        LoginActivity first = JobSupport.launch(LoginActivity.class, null);
        // Remember is ticked before login, and idling the main looper runs whatever the click
        // posted, so the choice is in effect when the fields are sent.
        first.findViewById(R.id.cbRemeber).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        JobSupport.typeLogin(first, "admin", "123456");
        // Following to the main menu makes sure the login finished before the screen is launched a
        // second time.
        JobSupport.follow(AcMainMenu.class);

        LoginActivity second = JobSupport.launch(LoginActivity.class, null);
        assertEquals("127.0.0.1|" + JobSupport.server.getPort() + "|admin|123456", fields(second));
        assertTrue(((CheckBox) second.findViewById(R.id.cbRemeber)).isChecked());
        second.findViewById(R.id.btn_reset).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Reset stores empty strings rather than removing the keys.
        assertEquals("", PreferencesUtils.getString(second, "name"));
        assertEquals("", PreferencesUtils.getString(second, "password"));

        LoginActivity third = JobSupport.launch(LoginActivity.class, null);
        // With all four fields empty, the join leaves only the three separators.
        assertEquals("|||", fields(third));
        assertFalse(((CheckBox) third.findViewById(R.id.cbRemeber)).isChecked());
    }

    /** GPS pushes (206) carry each online device's id and its first data-file fix. */
    @Test
    public void gpsPushesCarryTheDataFileFixes() {
        JobSupport.login();
        PlatformData data = JobSupport.server.getData();
        List<String> expected = new ArrayList<>();
        for (PlatformData.Device d : data.devices.values()) {
            // A device is expected only when it is online and its track has at least one point.
            // Its string takes the raw lat and lon with the hemisphere letters appended, the same
            // shape firstFixes builds from the pushes.
            if (d.online && !data.track(d.id).isEmpty()) {
                PlatformData.Point p = data.track(d.id).get(0);
                expected.add(d.id + " " + p.lat + p.ns + " " + p.lon + p.ew);
            }
        }
        // The wait checks only the count. The equality that follows also checks order, so pushes
        // must arrive in the iteration order of the devices map.
        JobSupport.waitFor("a push for each device", () -> firstFixes().size() == expected.size());
        assertEquals(expected, firstFixes());
    }

    /**
     * A dropped connection posts 404, and being logged in the service connects again at once (a
     * refused attempt posts 404 too); the next request logs in afresh, once, and is sent after the login.
     */
    @Test
    public void droppedConnectionPosts404AndReconnects() throws Exception {
        AcMainMenu menu = JobSupport.login();
        int port = JobSupport.server.getPort();
        // Stopping the server drops the connection. The first 404 reports the drop and the second
        // the refused reconnect, which is why exactly two are awaited.
        JobSupport.server.stop();
        JobSupport.waitFor("a reconnect attempt", () -> events.texts(404).size() == 2);
        assertEquals(List.of("Connection failed 02", "Connection failed 03"), events.texts(404));

        // The new server takes the old port so the app's saved address reaches it again. Zeros are
        // passed for the constructor's other two numbers.
        JobSupport.server = new PlatformServer(Paths.get("stubs/server/platform.txt"), port, 0, 0).start();
        MainActivity main = DeviceBrowserJobTest.openBrowser(menu, 0);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        DeviceBrowserJobTest.waitLoaded(list);
        // Three rows show the request went through. Exactly two logins in all, the first one and
        // the fresh one, show the re-login happened once.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(2, events.texts(0).size());
    }

    /** The service's stop action ends the connection for good: no new login follows. */
    @Test
    public void stopActionEndsTheConnection() {
        JobSupport.login();
        // The stop request is an ordinary service start carrying "stop" under the extra "action".
        JobSupport.app().startService(new Intent(JobSupport.app(), LoginService.class).putExtra("action", "stop"));
        JobSupport.pause(1000);
        // A second of waiting leaves time for a reconnect. The login count staying at 1 shows none
        // happened.
        assertEquals(1, events.texts(0).size());
    }

    /**
     * Keeps only the first 206 push for each client id, in arrival order. Double.valueOf turns the
     * text coordinates into the same Double form the expected side prints, so "2236.50" and 2236.5
     * both print as 2236.5. The ns and ew codes are cast to char to print as letters.
     */
    private List<String> firstFixes() {
        List<String> ids = new ArrayList<>(), out = new ArrayList<>();
        for (MessageEvent e : events.all) {
            GpsData g = e.getmGpsData();
            if (e.getEvent() == 206 && !ids.contains(g.clienId)) {
                ids.add(g.clienId);
                out.add(g.clienId + " " + Double.valueOf(g.latitude) + (char) g.ns + " " + Double.valueOf(g.longitude) + (char) g.ew);
            }
        }
        return out;
    }

    /**
     * Reads the address, port, user and password fields and joins them with '|', so one assertion
     * compares all four at once.
     */
    private static String fields(LoginActivity login) {
        List<String> out = new ArrayList<>();
        for (int id : new int[]{R.id.tvAddress, R.id.svcport, R.id.userid, R.id.password}) {
            out.add(((EditText) login.findViewById(id)).getText().toString());
        }
        return String.join("|", out);
    }
}

/*
 * Tests the map screens, the vehicle picker and track replay. Each screen comes in a Google and an
 * AMap form, and a test switches to the AMap form by setting the iscbGaode preference before
 * opening the screen. Helpers go through login, a menu row and the device browser to reach each
 * screen, then return the expected class so a call reads follow(openMap(X.class)). Positions are
 * compared as 5-decimal strings from key, and deg converts data-file points from ddmm.mmmm to
 * decimal degrees. The Events recorder is registered only after the platform login, so the event-0
 * logins it counts are the GPS server's, and it also keeps the latest track reply.
 */
package com.tl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.amap.api.maps2d.MapView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.tl.activity.AcMainMenu;
import com.tl.activity.CommonActivity;
import com.tl.activity.LocusActivity;
import com.tl.activity.LocusGoogleActivity;
import com.tl.activity.MainActivity;
import com.tl.activity.MapActivity;
import com.tl.activity.MapsGoogleActivity;
import com.tl.activity.adapter.FileAdapter;
import com.tl.activity.adapter.GroupAdapter;
import com.tl.bean.Devices;
import com.tl.bean.GpsData;
import com.tl.bean.MessageEvent;
import com.tl.util.Const;
import com.tl.util.PreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import server.PlatformData;
import server.PlatformServer;

/**
 * Device map (GPS pushes while logged in), vehicle picker and GPS track replay. Data
 * file: online devices with a track are 10001 Bus 101, 10003 Bus 201 and 10005 Shuttle 1; 10001's
 * track is 6 points, 08:00-08:05 every day. The track screens send picked times 3 hours later.
 */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

    /**
     * This is the nested Events class declared further down in this file. It is not registered in
     * setUp; openDevices or the test registers it after the platform login.
     */
    private final Events events = new Events();

    @Before
    public void setUp() throws Exception {
        JobSupport.startServer();
    }

    @After
    public void tearDown() {
        JobSupport.stopAll();
    }

    @Test
    public void deviceMapPlacesAndMovesOneMarkerPerOnlineDevice() {
        // openMap taps the browser's Map button and hands back the class, which follow then
        // expects as the screen that starts.
        MapsGoogleActivity maps = JobSupport.follow(openMap(MapsGoogleActivity.class));
        GoogleMap map = map(maps);
        // Three markers, one for each online device that has a track.
        JobSupport.waitFor("a marker per online device", () -> map.getMarkers().size() == 3);
        Set<String> titles = new HashSet<>();
        for (Marker m : map.getMarkers()) {
            titles.add(m.getTitle());
            // Each marker must lie on some point of its own device's track; id() maps the title
            // back to the device id.
            assertTrue(m.getTitle(), track(id(m.getTitle())).indexOf(key(m.getPosition())) >= 0);
        }
        assertEquals(Set.of("Bus 101", "Bus 201", "Shuttle 1"), titles);

        // the next push moves the same marker to the next point of the track
        Marker bus = marker(map, "Bus 101");
        List<String> points = track("10001");
        // The same Marker object is read again, so a move is checked on that marker and not on a
        // replacement. The next point wraps round with modulo: with 6 points, a marker at index 5
        // must move to index 0.
        int at = points.indexOf(key(bus.getPosition()));
        JobSupport.waitFor("Bus 101 to move", () -> points.indexOf(key(bus.getPosition())) != at);
        assertEquals(points.get((at + 1) % points.size()), key(bus.getPosition()));
        // The count is still three, so the push moved a marker instead of adding one.
        assertEquals(3, map.getMarkers().size());
    }

    @Test
    public void amapDeviceMapPlacesMarkers() {
        PreferencesUtils.putBoolean(JobSupport.app(), "iscbGaode", true);
        MapActivity maps = JobSupport.follow(openMap(MapActivity.class));
        com.amap.api.maps2d.AMap map = ((MapView) maps.findViewById(R.id.map)).getMap();
        // getMapScreenMarkers counts only markers on screen, so at the first zoom fewer than three
        // may show. Zoom 6 brings all of them into view.
        JobSupport.waitFor("the first marker", () -> map.getMapScreenMarkers().size() > 0);
        map.moveCamera(com.amap.api.maps2d.CameraUpdateFactory.zoomTo(6)); // zoomed out, as a user would
        JobSupport.waitFor("a marker per online device", () -> map.getMapScreenMarkers().size() == 3);
        Set<String> titles = new HashSet<>();
        for (com.amap.api.maps2d.model.Marker m : map.getMapScreenMarkers()) {
            titles.add(m.getTitle());
            com.amap.api.maps2d.model.LatLng p = m.getPosition();
            // This uses the two-double overload because AMap's LatLng is a different type from the
            // Google one that key(LatLng) takes.
            assertTrue(m.getTitle(), track(id(m.getTitle())).indexOf(key(p.latitude, p.longitude)) >= 0);
        }
        assertEquals(Set.of("Bus 101", "Bus 201", "Shuttle 1"), titles);
    }

    @Test
    public void vehiclePickerNarrowsTheMap() {
        MapsGoogleActivity maps = JobSupport.follow(openMap(MapsGoogleActivity.class));
        GoogleMap map = map(maps);
        JobSupport.waitFor("a marker per online device", () -> map.getMarkers().size() == 3);
        // The map screen's title-bar button opens the vehicle picker.
        maps.findViewById(R.id.title_bar_right).performClick();
        CommonActivity car = JobSupport.follow(CommonActivity.class);
        GridView all = car.findViewById(R.id.gr_nav), chosen = car.findViewById(R.id.gr_nav_select);
        // All five data-file vehicles are offered. The chosen grid starts with the three tracked
        // ones, sorted before comparing because its order isn't fixed. Names in that grid have no
        // space, as in Bus101.
        assertEquals(5, all.getCount());
        assertEquals(List.of("Bus101", "Bus201", "Shuttle1"), sorted(names(chosen))); // the tracked ones

        // search filters; a tap adds the shown vehicle once
        EditText search = car.findViewById(R.id.search);
        // Setting the text filters the full grid at once, leaving only Van 7.
        search.setText("Van");
        assertEquals(List.of("Van 7"), names(all));
        tap(all, "Van 7");
        // The second tap on Van 7 is refused with the carSelect toast, so the chosen grid grows by
        // one, from 3 to 4.
        tap(all, "Van 7");
        assertEquals(JobSupport.app().getString(R.string.carSelect), ShadowToast.getTextOfLatestToast());
        assertEquals(4, chosen.getCount());
        // Cancel clears the search, and all five vehicles show again.
        JobSupport.tap(car.findViewById(R.id.cancel));
        assertEquals(5, all.getCount());

        // a tracked vehicle is already there; its delete icon removes it
        ShadowToast.reset();
        tap(all, "Bus 101");
        assertEquals(JobSupport.app().getString(R.string.carSelect), ShadowToast.getTextOfLatestToast());
        int bus = names(chosen).indexOf("Bus101");
        // The row view is built from the adapter at Bus101's index and its delete icon clicked.
        // The chosen grid drops from 4 to 3.
        chosen.getAdapter().getView(bus, null, chosen).findViewById(R.id.delete).performClick();
        assertEquals(3, chosen.getCount());
        assertFalse(names(chosen).contains("Bus101"));

        // clear, Save refuses an empty choice, then two picked and saved
        JobSupport.tap(car.findViewById(R.id.tvSelect));
        assertEquals(0, chosen.getCount());
        // Save with nothing chosen shows the selectCar toast and leaves the picker open.
        car.findViewById(R.id.title_bar_right).performClick();
        assertEquals(JobSupport.app().getString(R.string.selectCar), ShadowToast.getTextOfLatestToast());
        assertFalse(car.isFinishing());
        tap(all, "Bus 201");
        tap(all, "Van 7");
        car.findViewById(R.id.title_bar_right).performClick();
        assertTrue(car.isFinishing());
        // The result goes back with code 200 and the list under mDevicesSelect. The list follows
        // tap order: Bus 201 (10003), then Van 7 (10004).
        assertEquals(200, shadowOf(car).getResultCode());
        Intent result = shadowOf(car).getResultIntent();
        @SuppressWarnings("unchecked")
        List<Devices> picked = (List<Devices>) result.getSerializableExtra("mDevicesSelect");
        assertEquals(List.of("10003", "10004"), List.of(picked.get(0).deviceId, picked.get(1).deviceId));

        // the map keeps only the picked: Bus 201 (Van 7 is offline and sends nothing)
        shadowOf(maps).receiveResult(car.getIntent(), 200, result);
        JobSupport.waitFor("Bus 201 alone on the map", () -> map.getMarkers().size() == 1);
        JobSupport.pause(1700); // another round of pushes
        // After that further round the count is still one, so pushes for vehicles no longer picked
        // do not bring their markers back.
        assertEquals(1, map.getMarkers().size());
        assertEquals("Bus 201", map.getMarkers().get(0).getTitle());
    }

    /** Saving the picker's choice leaves one marker per vehicle, those off screen too. */
    @Test
    public void amapPickerRedrawsEachMarkerOnce() {
        PreferencesUtils.putBoolean(JobSupport.app(), "iscbGaode", true);
        MapActivity maps = JobSupport.follow(openMap(MapActivity.class));
        com.amap.api.maps2d.AMap map = ((MapView) maps.findViewById(R.id.map)).getMap();
        JobSupport.waitFor("the first marker", () -> map.getMapScreenMarkers().size() > 0);
        // The pause gives each vehicle a marker before the picker opens. Save then keeps the
        // default three, and after zooming out a duplicate marker would push the count above 3.
        JobSupport.pause(1700); // a fix of each vehicle
        maps.findViewById(R.id.title_bar_right).performClick();
        CommonActivity car = JobSupport.follow(CommonActivity.class);
        car.findViewById(R.id.title_bar_right).performClick(); // Save, the three tracked
        shadowOf(maps).receiveResult(car.getIntent(), 200, shadowOf(car).getResultIntent());
        JobSupport.pause(1700);
        map.moveCamera(com.amap.api.maps2d.CameraUpdateFactory.zoomTo(6));
        JobSupport.pause(1700);
        assertEquals(3, map.getMapScreenMarkers().size());
    }

    /** Opened with no tracked vehicles, the picker still adds and clears a choice. */
    @Test
    public void vehiclePickerWithoutTrackedVehicles() {
        Devices bus = new Devices();
        bus.deviceId = "10001";
        bus.deviceName = "Bus 101";
        HashMap<String, List<Devices>> cart = new HashMap<>();
        cart.put("North Depot", new ArrayList<>(List.of(bus)));
        // The picker is launched directly with one group, under the extras titleFlag "car" and
        // "devices", so no tracked vehicles come in from a map screen.
        CommonActivity car = JobSupport.launch(CommonActivity.class, new Intent(JobSupport.app(), CommonActivity.class)
                .putExtra("titleFlag", "car").putExtra("devices", cart));
        GridView all = car.findViewById(R.id.gr_nav), chosen = car.findViewById(R.id.gr_nav_select);
        tap(all, "Bus 101");
        // The chosen name keeps its space here, as it was set on the Devices built above.
        assertEquals(List.of("Bus 101"), names(chosen));
        JobSupport.tap(car.findViewById(R.id.tvSelect));
        assertEquals(0, chosen.getCount());
    }

    @Test
    public void trackReplayDrawsTheSearchedTrackAndPlaysIt() {
        LocusGoogleActivity locus = JobSupport.follow(openTrack(LocusGoogleActivity.class));
        // Tapping the device in the browser passes its id to the track screen as the deviceId
        // extra.
        assertEquals("10001", locus.getIntent().getStringExtra("deviceId"));
        JobSupport.waitFor("the GPS server login", () -> events.logins.get() > 0);
        // The GPS server's port ends up saved under gpsport once the track screen has logged in to
        // it.
        assertEquals(String.valueOf(JobSupport.server.getGpsPort()), PreferencesUtils.getString(locus, "gpsport"));
        locus.findViewById(R.id.rbMax500).performClick(); // heard through its RadioGroup
        // The radio button sets the static Const.maxNumber, which caps the points the track query
        // asks for.
        assertEquals(500, Const.maxNumber);
        GoogleMap map = map(locus);
        // With the three-hour shift, the picked 5:00 to 5:10 covers all six track points, 08:00 to
        // 08:05.
        searchTrack(locus, 5, 0, 5, 10); // 08:00-08:10
        JobSupport.waitFor("the track", () -> map.getPolylines().size() == 1);

        List<String> points = track("10001");
        List<String> line = new ArrayList<>();
        for (LatLng p : map.getPolylines().get(0).getPoints()) line.add(key(p));
        // The polyline holds every track point, in order.
        assertEquals(points, line);
        assertEquals(1, map.getMarkers().size());
        Marker car = map.getMarkers().get(0);
        assertEquals("Bus 101", car.getTitle());
        assertEquals(points.get(1), key(car.getPosition())); // the first point is skipped on purpose
        // The camera is centred on the last point, index 5.
        assertEquals(points.get(5), key(map.getCameraPosition().target));

        // Play walks the marker from the next-to-last point back to the third, then re-enables Play
        View play = locus.findViewById(R.id.btnPlay);
        JobSupport.tap(play);
        // Play stays disabled while the replay runs.
        assertFalse(play.isEnabled());
        List<String> seen = new ArrayList<>();
        // The lambda also samples the path: on each poll it records the marker's position if it is
        // new, and it ends once Play is enabled again.
        JobSupport.waitFor("the replay to end", () -> {
            String at = key(car.getPosition());
            if (!seen.contains(at)) seen.add(at);
            return play.isEnabled();
        });
        assertEquals(List.of(points.get(1), points.get(4), points.get(3), points.get(2)), seen);
    }

    @Test
    public void amapTrackReplayDrawsTheTrack() {
        PreferencesUtils.putBoolean(JobSupport.app(), "iscbGaode", true);
        LocusActivity locus = JobSupport.follow(openTrack(LocusActivity.class));
        JobSupport.waitFor("the GPS server login", () -> events.logins.get() > 0);
        com.amap.api.maps2d.AMap map = ((MapView) locus.findViewById(R.id.map)).getMap();
        searchTrack(locus, 5, 0, 5, 10);
        // On AMap the drawn track is awaited through its single marker, not a polyline.
        JobSupport.waitFor("the track", () -> map.getMapScreenMarkers().size() == 1);
        com.amap.api.maps2d.model.LatLng p = map.getMapScreenMarkers().get(0).getPosition();
        assertEquals(track("10001").get(5), key(p.latitude, p.longitude)); // AMap's marker: the last point
    }

    /** A second search draws its own marker again. */
    @Test
    public void trackSearchedAgainShowsItsMarker() {
        LocusGoogleActivity locus = JobSupport.follow(openTrack(LocusGoogleActivity.class));
        JobSupport.waitFor("the GPS server login", () -> events.logins.get() > 0);
        GoogleMap map = map(locus);
        // searchRoute waits for each reply, so both searches are done before the markers are
        // counted. There is still one, on point 1.
        for (int i = 0; i < 2; i++) searchRoute(locus, 5, 0, 5, 10);
        assertEquals(1, map.getMarkers().size());
        assertEquals(track("10001").get(1), key(map.getMarkers().get(0).getPosition()));
    }

    /** A second search shows its marker; a one-point route has nothing to play. */
    @Test
    public void amapTrackSecondSearchAndOnePointRoute() {
        PreferencesUtils.putBoolean(JobSupport.app(), "iscbGaode", true);
        LocusActivity locus = JobSupport.follow(openTrack(LocusActivity.class));
        JobSupport.waitFor("the GPS server login", () -> events.logins.get() > 0);
        for (int i = 0; i < 2; i++) searchRoute(locus, 5, 0, 5, 10);
        assertEquals(1, ((MapView) locus.findViewById(R.id.map)).getMap().getMapScreenMarkers().size());
        // With the shift, 5:00 to 5:00 is 08:00 only, a one-point route. After a tap on Play, Play
        // must still be enabled 300 ms later.
        searchRoute(locus, 5, 0, 5, 0); // 08:00, one point
        View play = locus.findViewById(R.id.btnPlay);
        JobSupport.tap(play);
        JobSupport.pause(300);
        assertTrue(play.isEnabled());
    }

    @Test
    public void trackQueryReturnsDataFilePointsUpToMaxNumber() {
        JobSupport.login();
        EventBus.getDefault().register(events); // from here on, logins are the GPS server's
        Intent intent = new Intent(JobSupport.app(), LocusGoogleActivity.class)
                .putExtra("deviceId", "10001").putExtra("title", "Bus 101");
        LocusGoogleActivity locus = JobSupport.launch(LocusGoogleActivity.class, intent);
        JobSupport.waitFor("the GPS server login", () -> events.logins.get() > 0);
        // Set after the GPS login and before the search, so the reply holds 4 of the 6 points.
        Const.maxNumber = 4;
        searchTrack(locus, 5, 0, 5, 10);
        JobSupport.waitFor("the 209 points", () -> events.track != null);
        List<PlatformData.Point> data = JobSupport.server.getData().track("10001");
        assertEquals(4, events.track.size());
        for (int i = 0; i < 4; i++) {
            // Reply coordinates are strings of the raw ddmm.mmmm value times 10000, rounded. For
            // example, 2236.5 becomes "22365000".
            assertEquals(String.valueOf(Math.round(data.get(i).lat * 10000)), events.track.get(i).latitude);
            assertEquals(String.valueOf(Math.round(data.get(i).lon * 10000)), events.track.get(i).longitude);
        }
        GoogleMap map = map(locus);
        JobSupport.waitFor("the track", () -> map.getPolylines().size() == 1);
        // The drawn line has the same four points as the reply.
        assertEquals(4, map.getPolylines().get(0).getPoints().size());
    }

    /** After the GPS server drops and its reconnects fail, the next search logs in to it once. */
    @Test
    public void searchAfterFailedGpsReconnectsLogsInOnce() throws Exception {
        JobSupport.login();
        EventBus.getDefault().register(events);
        Intent intent = new Intent(JobSupport.app(), LocusGoogleActivity.class)
                .putExtra("deviceId", "10001").putExtra("title", "Bus 101");
        LocusGoogleActivity locus = JobSupport.launch(LocusGoogleActivity.class, intent);
        JobSupport.waitFor("the GPS server login", () -> events.logins.get() > 0);
        // Both ports are kept so the new server listens where the app will reconnect. The pause
        // lets the reconnects against the stopped server fail first.
        int port = JobSupport.server.getPort(), gpsPort = JobSupport.server.getGpsPort();
        JobSupport.server.stop();
        JobSupport.pause(1000); // the reconnects are refused
        JobSupport.server = new PlatformServer(Paths.get("stubs/server/platform.txt"), port, gpsPort, 0).start();
        searchTrack(locus, 5, 0, 5, 10);
        JobSupport.waitFor("the 209 points", () -> events.track != null);
        // Two logins: the one before the stop and one for the search. Any more would mean the
        // search logged in repeatedly.
        assertEquals(2, events.logins.get());
    }

    // ---- helpers ----

    /** Records what the services post: logins (event 0) and the GPS server's track (54). */
    public static class Events {
        /**
         * An AtomicInteger and a volatile field, because POSTING delivers on the thread that posts
         * while the test thread polls these values.
         */
        final AtomicInteger logins = new AtomicInteger();
        volatile List<GpsData> track;

        @Subscribe(threadMode = ThreadMode.POSTING)
        public void on(MessageEvent e) {
            if (e.getEvent() == 0) logins.incrementAndGet();
            // Only the latest track reply is kept; searchRoute clears it before a search so it can
            // wait for a new one.
            if (e.getEvent() == 54) track = e.getGpsData();
        }
    }

    /** The device browser from the live row, then its title-bar Map once the devices are in. */
    private <T extends Activity> Class<T> openMap(Class<T> expected) {
        MainActivity main = openDevices(0);
        RecyclerView rv = main.findViewById(R.id.recycler_view);
        FileAdapter groups = (FileAdapter) rv.getAdapter();
        // Map is tapped only after the first group row has its counts (str), which shows the
        // device list has loaded.
        JobSupport.waitFor("the device counts", () -> groups.getItemCount() > 0 && ((Devices) groups.getItem(0)).str != null);
        main.findViewById(R.id.title_bar_right).performClick();
        return expected;
    }

    /** The device browser from the track row, Bus 101 tapped. */
    private <T extends Activity> Class<T> openTrack(Class<T> expected) {
        RecyclerView rv = openDevices(4).findViewById(R.id.recycler_view);
        // The group row is tapped before the device that is listed under it.
        JobSupport.tapDevice(rv, "North Depot");
        JobSupport.tapDevice(rv, "Bus 101");
        return expected;
    }

    /**
     * Logs in, registers the recorder, taps the given menu row and returns the device browser that
     * starts.
     */
    private MainActivity openDevices(int row) {
        AcMainMenu menu = JobSupport.login();
        EventBus.getDefault().register(events); // from here on, logins are the GPS server's
        JobSupport.openMenuRow(menu, row);
        return JobSupport.follow(MainActivity.class);
    }

    /** searchTrack, then waits for the route. */
    private void searchRoute(Activity a, int h1, int m1, int h2, int m2) {
        // Cleared first so the wait below can only be met by this search's reply.
        events.track = null;
        searchTrack(a, h1, m1, h2, m2);
        JobSupport.waitFor("the route", () -> events.track != null);
    }

    private static void searchTrack(Activity a, int h1, int m1, int h2, int m2) {
        // Any date works, since the data-file track repeats every day. Only the times, shifted
        // three hours, pick the points.
        JobSupport.pickDate(a, R.id.btnDate, 2024, 4, 1);
        JobSupport.pickTime(a, R.id.BtnStartTime, h1, m1);
        JobSupport.pickTime(a, R.id.BtnStopTime, h2, m2);
        JobSupport.tap(a.findViewById(R.id.btnSearch));
    }

    /** The map the screen's SupportMapFragment hands out. */
    private static GoogleMap map(FragmentActivity a) {
        SupportMapFragment f = (SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.fm_google_map);
        // getMapAsync hands over the map in a callback, so a one-element array carries it out of
        // the lambda and the wait holds until it is set.
        GoogleMap[] map = new GoogleMap[1];
        f.getMapAsync(m -> map[0] = m);
        JobSupport.waitFor("the map", () -> map[0] != null);
        return map[0];
    }

    private static Marker marker(GoogleMap map, String title) {
        for (Marker m : map.getMarkers()) if (title.equals(m.getTitle())) return m;
        // A missing title fails as an AssertionError naming it, not as a later
        // NullPointerException.
        throw new AssertionError("no marker " + title);
    }

    private static String id(String name) {
        // Looks up the device id by its display name in the server's data; an unknown name fails
        // the test.
        for (PlatformData.Device d : JobSupport.server.getData().devices.values()) if (d.name.equals(name)) return d.id;
        throw new AssertionError(name);
    }

    /** The device's track points in the data file, as decimal degrees to 5 places. */
    private static List<String> track(String device) {
        List<String> out = new ArrayList<>();
        for (PlatformData.Point p : JobSupport.server.getData().track(device)) {
            out.add(key(deg(p.lat, p.ns == 'S'), deg(p.lon, p.ew == 'W')));
        }
        return out;
    }

    private static double deg(double ddmm, boolean negative) {
        // Converts ddmm.mmmm to degrees. For 2236.5: floor(22.365) is 22, and 36.5/60 is 0.60833,
        // giving 22.60833. A point marked S or W is made negative.
        double v = Math.floor(ddmm / 100) + (ddmm % 100) / 60;
        return negative ? -v : v;
    }

    private static String key(LatLng p) {
        return key(p.latitude, p.longitude);
    }

    private static String key(double lat, double lon) {
        // Locale.ROOT keeps the decimal separator a dot under any default locale, so keys from the
        // maps and from the data file match.
        return String.format(java.util.Locale.ROOT, "%.5f,%.5f", lat, lon);
    }

    private static List<String> names(GridView grid) {
        List<String> out = new ArrayList<>();
        // Reads names from the adapter's list rather than its views, so filtered content is seen
        // without a layout pass.
        for (Devices d : ((GroupAdapter) grid.getAdapter()).getList()) out.add(d.deviceName);
        return out;
    }

    private static List<String> sorted(List<String> l) {
        // Sorts a copy, leaving the adapter's list as it was.
        List<String> out = new ArrayList<>(l);
        java.util.Collections.sort(out);
        return out;
    }

    private static void tap(GridView grid, String name) {
        int i = names(grid).indexOf(name);
        // Fails with the name when it isn't shown. The click passes a view built by the adapter
        // and uses the index as both position and id.
        assertTrue(name, i >= 0);
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
    }

}

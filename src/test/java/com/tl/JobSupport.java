package com.tl;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.maps2d.MapsInitializer;
import com.tl.activity.AcMainMenu;
import com.tl.activity.LoginActivity;
import com.tl.activity.VideoActivityTest;
import com.tl.activity.adapter.FileAdapter;
import com.tl.activity.fragment.VideoFourFragment;
import com.tl.bean.Devices;
import com.tl.util.Const;
import com.tl.util.Utils;
import com.xuhao.didi.socket.client.sdk.OkSocket;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.PlatformServer;

/**
 * Runs the app under Robolectric as Android would: the stand-in platform server on free loopback
 * ports, each started service kept as one instance that gets every later start command, and each
 * activity the app starts opened on request.
 */
public final class JobSupport {

    public static PlatformServer server;
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private static final PrintStream stdout = System.out;
    private static final PrintStream stderr = System.err;

    private JobSupport() {
    }

    public static PlatformServer startServer() throws Exception {
        services.clear();
        activities.clear();
        // The app prints every media frame in hex, and the stack trace of every failed read of a
        // closed stream: hundreds of MB a run.
        System.setOut(new PrintStream(OutputStream.nullOutputStream()));
        System.setErr(new PrintStream(OutputStream.nullOutputStream()));
        // A fresh bus for each test: the default one would keep the last test's subscribers and
        // main-thread poster, whose looper Robolectric resets between tests.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        resetTapWindows();
        Const.maxNumber = 2000;
        MapsInitializer.setNetworkEnable(false); // AMap's own tile and key traffic: loopback only here
        server = new PlatformServer(Paths.get("stubs/server/platform.txt"), 0, 0).start();
        return server;
    }

    /** Utils' tap windows are static and the fake clock restarts each test: start them afresh, as a new process does. */
    public static void resetTapWindows() throws Exception {
        for (String name : new String[]{"lastClickTime", "lastClickTime_"}) {
            Field f = Utils.class.getDeclaredField(name);
            f.setAccessible(true);
            f.setLong(null, -1000);
        }
    }

    /** Ends what a test left open: its activities, services, connections and the server. */
    public static void stopAll() {
        // Runs what the app posted, such as ButterKnife's debounce reset, which is static.
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<? extends Activity> controller : activities) {
            // Live streams are closed only by the live screen's Back, and a reader left open spins
            // at the end of its stream: close them as Back does.
            if (controller.get() instanceof VideoActivityTest) {
                Fragment four = ((VideoActivityTest) controller.get()).getSupportFragmentManager().findFragmentById(R.id.content);
                if (four instanceof VideoFourFragment) ((VideoFourFragment) four).onStopPlay();
            }
        }
        for (ActivityController<? extends Activity> controller : activities) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        OkSocket.closeAll();
        if (server != null) server.stop();
        server = null;
        System.setOut(stdout);
        System.setErr(stderr);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Grants the storage and phone-state permissions that the recording, snapshot and history screens ask for. */
    public static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** Idles the main looper (its clock moving on) and runs started services until cond holds. */
    public static void waitFor(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            runServices();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app and the server work for a while, as waitFor does. */
    public static void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor("time", () -> System.currentTimeMillis() > end);
    }

    /** Delivers each service start the app made to that service's one instance. */
    @SuppressWarnings("unchecked")
    public static void runServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                try {
                    controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                services.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, 1);
        }
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        activities.add(controller);
        return controller.get();
    }

    /** Waits for the next activity the app starts and opens it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Class<T> expected) {
        waitFor(expected.getSimpleName() + " to be started", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull(intent.getComponent());
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + expected.getName() + " but the app started " + intent.getComponent().getClassName());
        }
        return launch(expected, intent);
    }

    /** Fills the login screen and presses Login, as a user does. */
    public static void typeLogin(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.tvAddress)).setText("127.0.0.1");
        ((EditText) login.findViewById(R.id.svcport)).setText(String.valueOf(server.getPort()));
        ((EditText) login.findViewById(R.id.userid)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap, then the main looper idled: ButterKnife re-enables taps by a posted message. */
    public static void tap(View v) {
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void openMenuRow(AcMainMenu menu, int row) {
        ListView lv = menu.findViewById(R.id.lv);
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
    }

    /** Picks a time in the dialog that the button opens. */
    public static void pickTime(Activity a, int button, int hour, int minute) {
        tap(a.findViewById(button));
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(hour, minute);
        tap(d.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    public static void pickDate(Activity a, int button, int year, int month, int day) {
        tap(a.findViewById(button));
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(year, month, day);
        tap(d.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** A RecyclerView has view holders only once it is laid out. */
    public static void layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
    }

    /** Waits for the group or device row of that name in MainActivity's list and taps it. */
    public static void tapDevice(RecyclerView rv, String name) {
        int[] pos = {-1};
        waitFor(name + " in the list", () -> {
            FileAdapter a = (FileAdapter) rv.getAdapter();
            for (int i = 0; i < a.getItemCount(); i++) if (name.equals(((Devices) a.getItem(i)).deviceName)) pos[0] = i;
            if (pos[0] < 0) return false;
            layout(rv);
            return rv.findViewHolderForAdapterPosition(pos[0]) != null;
        });
        rv.findViewHolderForAdapterPosition(pos[0]).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in with the data file's first user and opens the main menu. */
    public static AcMainMenu login() {
        typeLogin(launch(LoginActivity.class, null), "admin", "123456");
        return follow(AcMainMenu.class);
    }
}

/*
 * Tests the main menu reached by logging in, plus its Settings and About screens. Rows are tapped
 * through tapRow, which only peeks at the started intent. A test then either follows that intent
 * with JobSupport.follow or drops it with getNextStartedActivity before the next tap, or the next
 * peek would see the old start. The exit test plays video to fill the application's renderer list,
 * then answers the exit dialog both ways. The settings test shows the Gaode choice is kept and
 * sends the track row and the Map button to the AMap screens.
 */
package com.tl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tl.activity.AcMainMenu;
import com.tl.activity.CommonActivity;
import com.tl.activity.MainActivity;
import com.tl.activity.MapActivity;
import com.tl.activity.VideoActivityTest;
import com.tl.bean.PlayObject;
import com.tl.common.WjApplication;
import com.tl.util.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.List;

/** Main menu, settings, about. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

    @Before
    public void setUp() throws Exception {
        JobSupport.startServer();
    }

    @After
    public void tearDown() {
        JobSupport.stopAll();
    }

    /** Seven named rows, each starting its screen with the extras that pick what it shows. */
    @Test
    public void menuRowsOpenTheirScreens() {
        AcMainMenu menu = JobSupport.login();
        ListView lv = menu.findViewById(R.id.lv);
        // Parallel arrays by row index: the row's name, the screen it starts and the extra that
        // picks that screen's content.
        String[] names = {"Live video", "Local recordings", "Photos", "Playback history", "Track", "Settings", "About"};
        String[] screens = {"MainActivity", "CommonActivity", "PhotoActivity", "MainActivity", "MainActivity", "CommonActivity", "CommonActivity"};
        String[] picks = {"com.tl.activity.VideoActivityTest", "rec", null, "com.tl.activity.HistoryPlayActivity",
                "com.tl.activity.LocusGoogleActivity", "setting", "version"};
        assertEquals(7, lv.getAdapter().getCount());
        for (int i = 0; i < 7; i++) {
            assertEquals(names[i], ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_menu_name)).getText().toString());
            Intent intent = tapRow(menu, i);
            assertEquals("com.tl.activity." + screens[i], intent.getComponent().getClassName());
            // The pick comes from activityResult when present, otherwise from titleFlag. For
            // Photos, which sends neither, it is null.
            String pick = intent.hasExtra("activityResult") ? intent.getStringExtra("activityResult") : intent.getStringExtra("titleFlag");
            assertEquals(picks[i], pick);
            // Consumes the start so the next row's peek sees its own intent.
            shadowOf(JobSupport.app()).getNextStartedActivity();
        }
    }

    /** Back asks first; Cancel keeps everything, OK releases every renderer and ends the process. */
    @Test
    public void backAsksThenReleasesRenderersAndEnds() throws Exception {
        AcMainMenu menu = JobSupport.login();
        MainActivity main = DeviceBrowserJobTest.openBrowser(menu, 0);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        DeviceBrowserJobTest.waitLoaded(list);
        DeviceBrowserJobTest.tap(list, 0);
        JobSupport.resetTapWindows();
        // The first row is tapped twice, with the tap windows reset in between, before the video
        // screen is expected to start.
        DeviceBrowserJobTest.tap(list, 0);
        JobSupport.follow(VideoActivityTest.class);
        List<PlayObject> renderers = WjApplication.getInstance().getPlayObject();
        // The list is held by reference so the state of its renderers can still be checked after
        // the exit.
        assertEquals(4, renderers.size());

        // Cancel closes the dialog, leaves the process alive and leaves the first renderer
        // unreleased.
        back(menu).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        JobSupport.waitFor("the dialog to close", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(renderers.get(0).frameRender.isReleased());

        // OK: once the process kill is seen, every renderer in the list must be released.
        back(menu).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JobSupport.waitFor("the exit", () -> ShadowProcess.wasKilled(Process.myPid()));
        for (PlayObject p : renderers) assertTrue(p.frameRender.isReleased());
    }

    /** Settings: the choices are saved, shown again on the next visit, and pick the AMap screens. */
    @Test
    public void settingsAreSavedReadBackAndPickTheMapScreens() {
        AcMainMenu menu = JobSupport.login();
        tapRow(menu, 5);
        CommonActivity settings = JobSupport.follow(CommonActivity.class);
        // The defaults before any change: Google selected and map rectifying off.
        assertTrue(((RadioButton) settings.findViewById(R.id.cbGoogle)).isChecked());
        assertFalse(((CheckBox) settings.findViewById(R.id.cbRectifyingMap)).isChecked());
        settings.findViewById(R.id.cbGaode).performClick();
        settings.findViewById(R.id.cbRectifyingMap).performClick();
        // Save finishes the screen and writes iscbGaode and isMap as true.
        settings.findViewById(R.id.title_bar_right).performClick();
        assertTrue(settings.isFinishing());
        assertTrue(PreferencesUtils.getBoolean(settings, "iscbGaode", false));
        assertTrue(PreferencesUtils.getBoolean(settings, "isMap", false));

        tapRow(menu, 5);
        settings = JobSupport.follow(CommonActivity.class);
        assertTrue(((RadioButton) settings.findViewById(R.id.cbGaode)).isChecked());
        assertFalse(((RadioButton) settings.findViewById(R.id.cbGoogle)).isChecked());
        assertTrue(((CheckBox) settings.findViewById(R.id.cbRectifyingMap)).isChecked());

        // With Gaode saved, the track row's activityResult names the AMap track screen.
        assertEquals("com.tl.activity.LocusActivity", tapRow(menu, 4).getStringExtra("activityResult"));
        // Dropping that start means the browser opened next is the one followed.
        shadowOf(JobSupport.app()).getNextStartedActivity();
        MainActivity main = DeviceBrowserJobTest.openBrowser(menu, 0);
        DeviceBrowserJobTest.waitLoaded(main.findViewById(R.id.recycler_view));
        main.findViewById(R.id.title_bar_right).performClick();
        // The browser's Map button now starts the AMap screen.
        assertEquals(MapActivity.class.getName(), shadowOf(JobSupport.app()).getNextStartedActivity().getComponent().getClassName());
    }

    /** The About screen shows the manifest's version name. */
    @Test
    public void aboutShowsVersion() {
        tapRow(JobSupport.login(), 6);
        CommonActivity about = JobSupport.follow(CommonActivity.class);
        assertEquals("Version", ((TextView) about.findViewById(R.id.title_bar_title)).getText().toString());
        assertEquals("1.0", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());
    }

    /** Taps a menu row; returns the intent it started, still queued for follow(). */
    private static Intent tapRow(AcMainMenu menu, int row) {
        JobSupport.openMenuRow(menu, row);
        // The peek is polled until a start is queued. It leaves the intent in the queue, so the
        // caller can still follow it or consume it.
        JobSupport.waitFor("row " + row + " to start a screen", () -> shadowOf(JobSupport.app()).peekNextStartedActivity() != null);
        return shadowOf(JobSupport.app()).peekNextStartedActivity();
    }

    private static AlertDialog back(AcMainMenu menu) {
        // Only a down event for Back is sent, and the exit dialog must be showing in response.
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The latest dialog is taken as the exit prompt, and its text is checked before it is
        // handed back to be answered.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Do you want to exit the app?", shadowOf(dialog).getMessage().toString());
        return dialog;
    }
}

/*
 * Boots the app under Robolectric the way the launcher would. It checks that the manifest's
 * application is WjApplication and resolves the package's launch intent. It then builds the
 * activity that intent names, asserts it is LoginActivity, and prints its content view tree to
 * standard output.
 */
package com.tl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.tl.activity.LoginActivity;
import com.tl.common.WjApplication;
import com.tl.util.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, as README's start command runs it: the manifest's launcher, inside the manifest's
 * application, with the login screen's views printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void launcherOpensLoginScreen() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof WjApplication);
        assertEquals("com.tl", Const.PACKAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Class.forName plus asSubclass turns the launcher class name into an Activity class,
        // throwing if it names no Activity; setup takes it through create, start and resume and
        // makes it visible, so its views exist before printing.
        Activity login = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertTrue(login instanceof LoginActivity);
        print(login.getWindow().getDecorView().findViewById(android.R.id.content), "");
    }

    private static void print(View v, String indent) {
        // Depth-first, two spaces per level: a Button with id login and text OK, two levels below
        // content, prints as four spaces then Button @login "OK".
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        String id = v.getId() > 0 ? " @" + v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }
}

/*
 * Starts both stub servers on their fixed ports, gives the device a non-empty ANDROID_ID and
 * builds MainActivity, then lets it run for a while before printing. The output lists each
 * bottom-bar tab with (hidden) and [selected] marks, followed by the text of every visible
 * TextView under frame_content in layout order.
 */
package com.ali.cash;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ali.cash.stubs.BackendStub;
import com.ali.cash.stubs.GatewayStub;
import com.norrito.auto.logging.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app on this machine as its users would: the stand-in servers of stubs/, then the
 * launcher activity under Robolectric, the app's host here. Prints what the screen shows.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        BackendStub.running();
        GatewayStub.running();
        // BackendStub refuses any request with an empty device id, so a fixed non-empty value is
        // set before the activity starts.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "this-machine");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 100 rounds of 20 ms looper time plus a 10 ms real sleep give 2 s of main-thread time and
        // at least 1 s of wall time, so server answers can arrive and their callbacks run before
        // anything is printed.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + ", against the stand-ins of stubs/");
        Menu menu = activity.bottomNavigation.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("tab " + menu.getItem(i).getTitle() + (menu.getItem(i).isVisible() ? "" : " (hidden)")
                    + (menu.getItem(i).isChecked() ? " [selected]" : ""));
        }
        print(activity.findViewById(R.id.frame_content));
    }

    private static void print(View view) {
        // A view that is not VISIBLE drops its whole subtree from the printout.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and other TextView subclasses print too, each under its own class name.
        if (view instanceof TextView) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        // The instanceof check sits in the loop condition, so a leaf view simply skips the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}

/*
 * Checks the main screen against the backend that AppTestBase exposes as backend. It covers the
 * launcher entry, the bottom bar's four tabs, the device-info upload, stored config values, the
 * auth-driven choice between two tabs, tab switching by tap and by intent, and the exit dialog.
 * Each test starts the activity through launch(), which keeps the controller so later steps can
 * pause, resume or deliver new intents to the same instance. Background work is awaited with
 * idleUntil and a condition, not a fixed wait. Backend fields are changed before launch when the
 * first load must see them.
 */
package com.norrito.auto.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.ali.cash.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

public class MainActivityTest extends AppTestBase {
    private ActivityController<MainActivity> controller;

    /** Starts the launcher activity of the manifest, as Android does. */
    private MainActivity launch() throws Exception {
        // getLaunchIntentForPackage returns null when no launcher is declared, so a manifest
        // without one fails here before the class check.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Guards every test in this class: they all build MainActivity directly, which is only
        // meaningful while it is the manifest's launcher.
        assertEquals(MainActivity.class, launcher);
        // setup() drives create, start and resume; the controller is kept for later pause(),
        // resume() and newIntent() calls on this same instance.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    private boolean visible(MainActivity activity, int item) {
        return activity.bottomNavigation.getMenu().findItem(item).isVisible();
    }

    private Fragment shown(MainActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment that is added but hidden counts as not shown, so assertNull on this result
        // means hidden or absent.
        return fragment != null && fragment.isVisible() ? fragment : null;
    }

    @Test
    public void launchShowsBottomBarWithHomeTab() throws Exception {
        MainActivity activity = launch();
        idleUntil(() -> true);
        Menu menu = activity.bottomNavigation.getMenu();
        assertEquals(4, menu.size());
        assertEquals(R.id.navigation_trip, activity.bottomNavigation.getSelectedItemId());
        assertTrue(shown(activity, "HOME") instanceof HomeFragment);
        // The loan button is looked up inside frame_content, tying the home tab's layout to that
        // container.
        assertNotNull(activity.findViewById(R.id.frame_content).findViewById(R.id.btn_loan));
    }

    @Test
    public void launchUploadsDeviceInfo() throws Exception {
        launch();
        // Device info arrives asynchronously; BackendStub keeps every upload per device id in a
        // list, and the first one is checked.
        idleUntil(() -> backend.deviceInfo.containsKey(deviceId));
        Map<String, String> info = backend.deviceInfo.get(deviceId).get(0);
        assertEquals(deviceId, info.get("device_id"));
        // installed_time must have the form yyyy-MM-dd HH:mm:ss, digits only, with one space
        // between date and time.
        assertTrue(info.get("installed_time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("MOBILE", info.get("net_type"));
        assertEquals(String.valueOf(android.os.Process.myUid()), info.get("uid"));
    }

    @Test
    public void resumeStoresAppConfig() throws Exception {
        launch();
        // Waits only for the service value to be non-empty and relies on the other keys having
        // been written by then.
        idleUntil(() -> !"".equals(pref("app_config_service", "")));
        assertEquals("support@example.com", pref("app_config_service", ""));
        assertEquals("Loan agreement", pref("app_config_agree_content", ""));
        assertEquals("cashfree", pref("pay_channel", ""));
        assertEquals("Fast approval", pref(ConfigKeys.EXTRA_FIRST_TEXT, ""));
        assertEquals(true, pref(ConfigKeys.EXTRA_ENABLED, false));
        assertEquals("Other", pref(ConfigKeys.FOURTH_OPTION, ""));
    }

    @Test
    public void emptyConfigFieldKeepsStoredValueButFalseFlagOverwrites() throws Exception {
        PreferenceUtil.put(context, ConfigKeys.FIRST_OPTION, "Kept");
        PreferenceUtil.put(context, ConfigKeys.EXTRA_ENABLED, true);
        // The served config has an empty firstOption, a new service and a false enabled flag;
        // waiting for service "new" ensures this answer has been applied before the two checks.
        backend.appConfig = "{\"firstOption\": \"\", \"service\": \"new\", \"extraConfig\": {\"enabled\": false}}";
        launch();
        idleUntil(() -> "new".equals(pref("app_config_service", "")));
        assertEquals("Kept", pref(ConfigKeys.FIRST_OPTION, ""));
        assertEquals(false, pref(ConfigKeys.EXTRA_ENABLED, true));
    }

    @Test
    public void authStatusDecidesNavOrAuthTab() throws Exception {
        backend.authenticatedDevices.add(deviceId);
        MainActivity activity = launch();
        idleUntil(() -> visible(activity, R.id.navigation_nav));
        assertFalse(visible(activity, R.id.navigation_auth));

        backend.authenticatedDevices.remove(deviceId);
        // Pausing and resuming the same instance must make it ask for auth status again, now
        // answered false because the device id was removed.
        controller.pause().resume();
        idleUntil(() -> visible(activity, R.id.navigation_auth));
        assertFalse(visible(activity, R.id.navigation_nav));
    }

    @Test
    public void failedAuthCallToastsAndFallsBackToAuthTab() throws Exception {
        backend.authenticatedDevices.add(deviceId);
        MainActivity activity = launch();
        idleUntil(() -> visible(activity, R.id.navigation_nav));
        // The emptied ANDROID_ID is expected to reach the backend as an empty device id, which
        // BackendStub refuses with 400; the toast must carry that code, and the tabs must fall
        // back as if unauthenticated.
        android.provider.Settings.Secure.putString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "");
        controller.pause().resume();
        idleUntil(() -> visible(activity, R.id.navigation_auth));
        assertFalse(visible(activity, R.id.navigation_nav));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("400"));
    }

    @Test
    public void tappingTabsSwitchesFragmentIconAndStats() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.navigation_auth).performClick();
        idleUntil(() -> shown(activity, "AUTH") != null);
        assertNull(shown(activity, "HOME"));
        // StatsTracker.events keeps its values in order, so the exact list is asserted and any
        // extra or reordered record fails the test.
        assertEquals(List.of(7, 9), StatsTracker.events);
        Menu menu = activity.bottomNavigation.getMenu();
        // Icons are compared by the resource they were created from: the selected auth tab and the
        // deselected trip tab each switch drawable.
        assertEquals(R.mipmap.vcbhwd, shadowOf(menu.findItem(R.id.navigation_auth).getIcon()).getCreatedFromResId());
        assertEquals(R.mipmap.tyuhjvsax, shadowOf(menu.findItem(R.id.navigation_trip).getIcon()).getCreatedFromResId());

        activity.findViewById(R.id.navigation_me).performClick();
        activity.findViewById(R.id.navigation_trip).performClick();
        idleUntil(() -> shown(activity, "HOME") != null);
        assertNull(shown(activity, "ME"));
        // The two further taps append three more records to the earlier two.
        assertEquals(List.of(7, 9, 9, 6, 9), StatsTracker.events);
        // Returning to the trip tab must reuse the existing HomeFragment; a second instance in the
        // fragment manager fails here.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof HomeFragment).count());
    }

    @Test
    public void tabRequestsCarriedByIntentSelectTripOrNav() throws Exception {
        MainActivity activity = launch();
        // newIntent reaches the running instance; TAB_INDEX 4 must select the nav tab, whose
        // fragment tag is "NEV".
        controller.newIntent(new Intent().putExtra(BaseActivity.TAB_INDEX, 4));
        idleUntil(() -> shown(activity, "NEV") != null);
        assertEquals(R.id.navigation_nav, activity.bottomNavigation.getSelectedItemId());
        assertEquals(List.of(9, 8), StatsTracker.events);

        // Two intents in a row, indices 1 and 3, must end on the home fragment; only the final
        // state and the combined records are checked.
        controller.newIntent(new Intent().putExtra(BaseActivity.TAB_INDEX, 1));
        controller.newIntent(new Intent().putExtra(BaseActivity.TAB_INDEX, 3));
        idleUntil(() -> shown(activity, "HOME") != null);
        assertEquals(List.of(9, 8, 6, 9), StatsTracker.events);
    }

    @Test
    public void backAsksBeforeExit() throws Exception {
        MainActivity activity = launch();
        // The back key goes through dispatchKeyEvent and must open exitDialog instead of
        // finishing.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = activity.exitDialog;
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> !dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A second back press must show the same dialog object again, not a new one.
        assertTrue(dialog == activity.exitDialog && dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the positive button finishes the activity; the negative one just dismisses the
        // dialog, as checked above.
        idleUntil(activity::isFinishing);
    }
}

package com.norrito.auto.logging;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;


import com.ali.cash.stubs.BackendStub;
import com.ali.cash.stubs.GatewayStub;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the app under Robolectric against the stand-ins of stubs/, each test as a new device. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static int devices;
    protected BackendStub backend;
    protected GatewayStub gateway;
    protected Context context;
    protected String deviceId;

    @Before
    public void startStandIns() throws Exception {
        backend = BackendStub.running();
        gateway = GatewayStub.running();
        backend.appConfig = Files.readString(Path.of("stubs/data/app_config.json"));
        backend.orderInfo = Files.readString(Path.of("stubs/data/order_info.json"));
        context = RuntimeEnvironment.getApplication();
        deviceId = "device-" + ++devices;
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        StatsTracker.events.clear();
    }

    /**
     * Runs the main looper until the condition holds, as the answers of the stand-ins arrive; the
     * looper's clock goes 50 ms further each round, so delayed work and layout passes run too.
     */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean() && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected Object pref(String key, Object defaultValue) {
        return PreferenceUtil.get(context, key, defaultValue);
    }
}

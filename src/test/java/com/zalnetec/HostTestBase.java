/*
 * Base for the host tests. Before each test it resets, by reflection on private static fields, the
 * app state that outlives an activity, and it sends System.out to a buffer that printed() and
 * count() read. After each test it restores System.out and destroys any live activity. launch
 * builds AppActivity through GameHost.host, adds an accelerometer and runs the activity to
 * resumed. The static helpers read, write and call private statics for tests that need state the
 * classes don't expose.
 */
package com.zalnetec;

import static com.zalnetec.GameHost.idle;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.eskyfun.sdk.EskyfunSDK;
import com.eskyfun.sdk.interf.PaymentListener;
import com.zalnetec.userSdk.MonitorPowerSignal;
import com.zalnetec.userSdk.UserSdk;
import com.zalnetec.userSdk.UserSdkHelper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;

/**
 * Launches AppActivity as the host does and reads what reached Lua and the SDK from the stand-ins'
 * printed lines. The app's statics outlive a test, so each test starts from the state set here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProcessMemory.class)
public abstract class HostTestBase {
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void resetHost() throws Exception {
        for (String flag : new String[] {"isLogging", "waitToLogin", "hasClosedSplashView", "hasEnterGame"}) {
            setStatic(UserSdk.class, flag, false);
        }
        // null rather than false, so the OBB state starts unknown.
        setStatic(UserSdk.class, "hasObb", null);
        ((List<?>) getStatic(UserSdk.class, "supplementOrderResults")).clear();
        for (String id : new String[] {"loginFuncId", "switchFuncId", "payFuncId", "logoutFuncId"}) {
            // 0 means no Lua function is registered, so results are dropped until registerLuaFunc
            // runs.
            setStatic(UserSdkHelper.class, id, 0);
        }
        setStatic(UserSdkHelper.class, "handler", null);
        setStatic(SplashView.class, "gameReady", false);
        // 10000 ms is the limit that the splash tests and closeSplash depend on.
        setStatic(SplashView.class, "timeLimit", 10000);
        // While this is false, events such as orientation changes don't reach Lua;
        // UtilSdk.getDeviceInfo turns it on.
        setStatic(UtilSdk.class, "bLuaInit", false);
        setStatic(MonitorPowerSignal.class, "regTag", false);
        MonitorPowerSignal.signalStrength = 0;
        MonitorPowerSignal.powerRate = 0;
        stdout = System.out;
        // Autoflush, so each println is in the buffer as soon as it is printed.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
    }

    @After
    public void closeHost() {
        // Restored before destroy, so output printed during destroy goes to the console.
        System.setOut(stdout);
        destroy();
    }

    private void destroy() {
        // Skips a second destroy when a test has already destroyed the activity itself.
        if (activity != null && !activity.isDestroyed()) {
            controller.destroy();
        }
    }

    /** Launches AppActivity from the launcher intent on a host with an accelerometer. */
    protected AppActivity launch() {
        // Ends any earlier launch first, so a test may launch twice and run two full lifecycles.
        destroy();
        controller = GameHost.host();
        SensorManager sensors = controller.get().getSystemService(SensorManager.class);
        // Added before setup, so the sensor already exists when the activity is created.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        activity = controller.setup().get();
        return activity;
    }

    /** Lets the splash close (game ready, minimum time passed). */
    protected static void closeSplash() {
        UserSdk.onGameReady();
        // 10000 ms equals the reset time limit, so after this the splash has closed whatever the
        // frame timing.
        idle(10000);
    }

    protected String printed() {
        return new String(printed.toByteArray(), StandardCharsets.UTF_8);
    }

    protected int count(String text) {
        // The -1 limit keeps trailing empty strings, so a match at the very end still counts:
        // counting "ab" in "ab ab" splits into "", " " and "" and returns 2. Pattern.quote keeps
        // brackets literal.
        return printed().split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }

    /** The billing stand-in's listener: tests alone use it to report a paid order. */
    protected static PaymentListener billing() throws Exception {
        // Reads the static listener field of the SDK's class.
        return (PaymentListener) getStatic(EskyfunSDK.class, "paymentListener");
    }

    /**
     * Invokes a private static method that takes no arguments.
     */
    protected static Object callPrivate(Class<?> owner, String name) throws Exception {
        Method method = owner.getDeclaredMethod(name);
        method.setAccessible(true);
        return method.invoke(null);
    }

    protected static Object getStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    protected static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}

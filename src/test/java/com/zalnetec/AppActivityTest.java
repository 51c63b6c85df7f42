/*
 * Robolectric tests of AppActivity's own behaviour after launch(): window flags and the GL surface
 * config, the splash's frame cycle and its two ways of closing, the version check on the writable
 * files, accelerometer orientation requests and when they reach Lua, and battery and signal
 * monitoring across pause, resume and destroy. Each test launches a fresh activity through
 * HostTestBase, advances virtual main-looper time with GameHost.idle, and reads what reached Lua
 * back from printed(). All millisecond counts in the assertions are therefore looper time, not
 * wall time.
 */
package com.zalnetec;

import static com.zalnetec.GameHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.DrawableContainer;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.provider.Settings;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.SignalStrengthBuilder;

public class AppActivityTest extends HostTestBase {

    /**
     * Searches only the direct children of the window's decor view, because the splash is attached
     * there and not under android.R.id.content; null means it has been removed, which the splash
     * tests treat as closed.
     */
    private SplashView splash() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof SplashView) {
                return (SplashView) decor.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void launchKeepsTheGameFullScreenWithItsGlView() throws Exception {
        launch();

        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        int immersive = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Masking with the three immersive bits checks that all of them are set and ignores any
        // other system UI bits.
        assertEquals(immersive, activity.getWindow().getDecorView().getSystemUiVisibility() & immersive);
        // getInt without a default throws when the setting is absent, so this also proves that
        // launch wrote the value, not just that it reads as zero.
        assertEquals(0, Settings.System.getInt(activity.getContentResolver(), Settings.Secure.LOCK_PATTERN_ENABLED));

        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content instanceof Cocos2dxGLSurfaceView);
        // Reads GLSurfaceView's private config chooser by field name, so a platform whose chooser
        // or size fields are named differently fails here with NoSuchFieldException.
        Field chooserField = GLSurfaceView.class.getDeclaredField("mEGLConfigChooser");
        chooserField.setAccessible(true);
        Object chooser = chooserField.get(content);
        int[] sizes = new int[6];
        String[] names = {"mRedSize", "mGreenSize", "mBlueSize", "mAlphaSize", "mDepthSize", "mStencilSize"};
        for (int i = 0; i < names.length; i++) {
            Field size = chooser.getClass().getDeclaredField(names[i]);
            size.setAccessible(true);
            sizes[i] = size.getInt(chooser);
        }
        // The order is red, green, blue, alpha, depth, stencil: a 565 colour buffer with no alpha,
        // a 16-bit depth buffer and an 8-bit stencil buffer.
        assertEquals("[5, 6, 5, 0, 16, 8]", Arrays.toString(sizes));
        assertNotNull(splash());
    }

    @Test
    public void splashCyclesItsFramesAndClosesOnceTheGameIsReady() {
        launch();
        SplashView splash = splash();
        DrawableContainer frames = (DrawableContainer) splash.getBackground();
        // The background holds three frames and starts on level 1.
        assertEquals(3, ((DrawableContainer.DrawableContainerState) frames.getConstantState()).getChildCount());
        assertEquals(1, frames.getLevel());

        // Frames advance every 2000 ms: level 2 at 2000 ms and level 3 at 4000 ms, with
        // onGameReady called in between.
        idle(2000);
        assertEquals(2, frames.getLevel());
        SplashView.onGameReady();
        idle(2000);
        assertEquals(3, frames.getLevel());
        idle(1000);
        // At 5000 ms after launch the game is ready but the splash is still attached; at 6000 ms
        // it is gone.
        assertNotNull("the minimum time has not passed", splash());

        idle(1000);
        assertNull(splash());
        // The view is detached from its parent, not merely hidden.
        assertNull(splash.getParent());
    }

    @Test
    public void splashClosesAtTheTimeLimitWhenTheGameIsNotReady() {
        launch();
        // HostTestBase resets timeLimit to 10000 ms, so without onGameReady the splash is still up
        // at 9000 ms and removed by 10000 ms.
        idle(9000);
        assertNotNull(splash());
        idle(1000);
        assertNull(splash());
    }

    @Test
    public void checkVersionWipesTheWritablePathOnlyWhenTheVersionCodeChanged() throws Exception {
        File writable = RuntimeEnvironment.getApplication().getFilesDir();
        File script = new File(writable, "src/main.lua");
        SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("zalnetecSetting", 0);

        // mkdirs and createNewFile both return false when the path already exists, so this also
        // asserts that the files directory starts empty.
        assertTrue(script.getParentFile().mkdirs() && script.createNewFile());
        // A stored versionCode of 1 matches the app's, so this launch leaves the writable files in
        // place.
        settings.edit().putInt("versionCode", 1).commit();
        launch();
        assertTrue(script.exists());

        // A stored 0 differs, so the second launch, which first destroys the earlier activity,
        // wipes the files and stores the current code, 1.
        settings.edit().putInt("versionCode", 0).commit();
        launch();
        assertFalse(script.exists());
        assertEquals(1, settings.getInt("versionCode", 0));
    }

    @Test
    public void rotationRequestsPortraitAndReachesLuaOnlyAfterGetDeviceInfo() {
        launch();
        SensorManager sensors = activity.getSystemService(SensorManager.class);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        ContentResolver resolver = activity.getContentResolver();

        // With auto-rotate off, a sideways gravity reading leaves the requested orientation
        // untouched.
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {9.8f, 0, 0}).build());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 1);
        // Gravity along y is an upright device and is requested as portrait; Lua is not told
        // because HostTestBase leaves bLuaInit false until getDeviceInfo runs.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 9.8f, 0}).build());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(printed().contains("onOrientationChanged"));

        // Clears the requested orientation, then initialises Lua through getDeviceInfo, so the
        // next sideways reading reaches the Lua global with 0.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        UtilSdk.getDeviceInfo();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {9.8f, 0, 0}).build());
        assertTrue(printed().contains("[Lua] global onOrientationChanged <- 0"));
    }

    private static void signal(TelephonyManager telephony, int rssi) {
        signal(telephony, CellSignalStrengthGsmBuilder.newBuilder().setRssi(rssi).build());
    }

    private static void signal(TelephonyManager telephony, CellSignalStrength cell) {
        shadowOf(telephony).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                Collections.singletonList(cell)).build());
        // Idles 100 ms of main-looper time before the caller reads the result.
        idle(100);
    }

    @Test
    public void batteryAndSignalAreMonitoredFromCreateToDestroy() {
        launch();
        TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);
        // Level 45 of scale 50 is reported as power 90 (45 / 50 = 90 percent).
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
        signal(telephony, CellSignalStrengthLteBuilder.newBuilder().setRssi(-61).build());
        assertEquals("on LTE the GSM strength is unknown (99)", "{\"signal\":0,\"power\":90}", UtilSdk.getOtherInfo());
        // A GSM RSSI of −61 maps to signal 2; −89 below maps to signal 1.
        signal(telephony, -61);
        assertEquals("{\"signal\":2,\"power\":90}", UtilSdk.getOtherInfo());

        // While the activity is paused, the −89 change is not taken and signal stays 2; after
        // resume the same value is taken.
        controller.pause();
        signal(telephony, -89);
        assertEquals("{\"signal\":2,\"power\":90}", UtilSdk.getOtherInfo());
        controller.resume();
        signal(telephony, -89);
        assertEquals("{\"signal\":1,\"power\":90}", UtilSdk.getOtherInfo());

        // After destroy, neither a new battery broadcast (5 / 50 = 10 percent) nor anything else
        // changes the last stored values.
        controller.pause().stop().destroy();
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 5).putExtra("scale", 50));
        idle(100);
        assertEquals("{\"signal\":1,\"power\":90}", UtilSdk.getOtherInfo());
    }
}

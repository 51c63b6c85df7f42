/*
 * Robolectric tests that launch the host activity and check UtilSdk's static helpers against
 * shadowed system services. Each test calls launch() before any UtilSdk call, then sets telephony,
 * Wi-Fi, clipboard or connectivity state through shadows and checks the JSON device info or the
 * visible side effect.
 */
package com.zalnetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowWifiInfo;

public class UtilSdkTest extends HostTestBase {

    @Test
    public void deviceIdFallsBackFromTelephonyToWifiToAndroidId() throws Exception {
        launch();
        // The ANDROID_ID set here is expected both in the androidId field and as the last-resort
        // deviceId in the steps below.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        JSONObject info = new JSONObject(UtilSdk.getDeviceInfo());
        // With a non-empty telephony id, deviceId takes that id, while androidId still reports the
        // Secure value.
        assertEquals("356938035643809", info.getString("deviceId"));
        assertEquals("a1b2c3", info.getString("androidId"));
        assertEquals(1, info.getInt("versionCode"));
        assertEquals("1.0", info.getString("versionName"));
        assertEquals(android.os.Build.MODEL, info.getString("model"));
        assertEquals(android.os.Build.VERSION.RELEASE, info.getString("versionRelease"));
        assertEquals(1, info.getInt("isShowOtherInfo"));

        // Emptying the telephony id makes the Wi-Fi MAC the expected next source for deviceId.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("02:11:22:33:44:55");
        shadowOf(activity.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        assertEquals("02:11:22:33:44:55", new JSONObject(UtilSdk.getDeviceInfo()).getString("deviceId"));

        // 02:00:00:00:00:00 is the placeholder MAC Android reports when the real one is hidden, so
        // deviceId must skip it and fall back to the Android id.
        shadowOf(wifi).setMacAddress("02:00:00:00:00:00");
        assertEquals("a1b2c3", new JSONObject(UtilSdk.getDeviceInfo()).getString("deviceId"));

        // A null MAC must also fall through to the Android id.
        shadowOf(wifi).setMacAddress(null);
        assertEquals("a1b2c3", new JSONObject(UtilSdk.getDeviceInfo()).getString("deviceId"));
    }

    @Test
    public void clipboardUrlAndLowProfileWindow() {
        launch();
        UtilSdk.setClipboard("invite-code 42");
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("invite-code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        UtilSdk.openUrl("https://example.org/news");
        // getNextStartedActivity removes the recorded intent from the shadow's queue, so it can be
        // read only once.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/news", view.getDataString());

        UtilSdk.hideKingKong();
        // The assertion needs the flags to equal exactly LOW_PROFILE, so any other flag left set
        // would fail it.
        assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, activity.getWindow().getAttributes().systemUiVisibility);
    }

    @Test
    public void memoryWifiAndNetworkState() {
        launch();
        // Only positivity is checked, since the amount depends on the host.
        assertTrue(UtilSdk.getMemeryInfo() > 0);
        shadowOf(activity.getSystemService(WifiManager.class)).setWifiState(WifiManager.WIFI_STATE_DISABLED);
        assertEquals(WifiManager.WIFI_STATE_DISABLED, UtilSdk.getWifiState());

        assertTrue(UtilSdk.isNetworkAvailable());
        // Under the shadow's default state the check above is true; a null active network must
        // make it false.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(UtilSdk.isNetworkAvailable());
    }
}

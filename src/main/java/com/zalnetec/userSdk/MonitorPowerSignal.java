/*
 * Keeps the latest phone signal and battery readings in static fields so that game code can poll
 * them through getSignal and getPower. onCreate starts a telephony listener that stores each GSM
 * signal strength update, and registers a battery broadcast receiver that stores the charge as a
 * percentage. getSignal uses the Wi-Fi level when the active network is Wi-Fi and the stored GSM
 * value otherwise, and returns 0 to 2 either way. onCreate must run first, because onResume,
 * onPause and onDestroy use the manager, listener and receiver it creates.
 */
package com.zalnetec.userSdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxHelper;

public class MonitorPowerSignal {
    private static BroadcastReceiver batteryLevelRcvr;
    private static IntentFilter batteryLevelFilter;
    /**
     * True while batteryLevelRcvr is registered. monitorPower checks it so it does not register
     * twice, and onDestroy clears it after unregistering.
     */
    private static boolean regTag = false;
    private static TelephonyManager telephoneManager;
    /**
     * Last raw GSM value written by the listener; it stays 0 until the first callback arrives.
     */
    static public int signalStrength;
    private static PhoneStateListener phoneStateListener;
    /**
     * Last battery percentage, or -1 when a broadcast lacked valid extras.
     */
    static public float powerRate;

    public static void onCreate(Bundle savedInstanceState) {
        monitorSignal();
        monitorPower();
    }

    private static void monitorSignal() {
        telephoneManager = (TelephonyManager)Cocos2dxHelper.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new PhoneStateListener(){
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                super.onSignalStrengthsChanged(signalStrength);
                MonitorPowerSignal.signalStrength = signalStrength.getGsmSignalStrength();

            }
        };
        // Starts delivery of strength updates to the listener; onPause switches the mask to
        // LISTEN_NONE and onResume restores it.
        telephoneManager.listen(phoneStateListener,PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    private static void monitorPower() {
        if (regTag)
            return;

        Activity activity = Cocos2dxHelper.getActivity();
        batteryLevelRcvr = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                int rawlevel = intent.getIntExtra("level", -1);
                int scale = intent.getIntExtra("scale", -1);
                // battery percentage, -1 when the extras are missing or invalid
                int level = -1;
                if (rawlevel >= 0 && scale > 0) {
                    // Integer division truncates: a raw level of 2 on a scale of 3 gives 200 / 3 =
                    // 66.
                    level = (rawlevel * 100) / scale;
                }
                powerRate = level;
            }
        };
        batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // The receiver is registered on the Cocos2dx activity, and onDestroy unregisters it
        // through that same activity.
        activity.registerReceiver(batteryLevelRcvr, batteryLevelFilter);
        regTag = true;
    }

    private static boolean isWifi() {
        Context context = Cocos2dxHelper.getActivity();
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    private static int getWifiLevel() {
        Context context = Cocos2dxHelper.getActivity();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int signalLevel = 0;
        WifiInfo info = wifiManager.getConnectionInfo();
        // A null BSSID means there is no Wi-Fi association, so the level stays 0.
        if (info.getBSSID() != null) {
            // calculateSignalLevel maps the RSSI onto 3 buckets, 0 to 2, which matches the scale
            // of the GSM branch in getSignal.
            signalLevel = WifiManager.calculateSignalLevel(info.getRssi(), 3);
            Log.d("bfsg", "-------------signalLevel: " + signalLevel);
        }
        return signalLevel;
    }

    public static int getSignal() {
        if (isWifi()) {
            int level =  getWifiLevel();
            Log.d("bfsg", "-------------WifiLevel: " + level);
            return level;
        } else {
            int sig = 0;
            Log.d("bfsg", "-------------signalStrength: " + signalStrength);
            // Folds the GSM strength into 0 to 2: 24 or more gives 2, 12 to 23 gives 1 and
            // anything lower, or 99 (unknown, as on LTE), gives 0. Before the first callback the
            // field is 0, so the result is 0.
            if (signalStrength >= 24 && signalStrength != 99) {
                sig = 2;
            } else if (signalStrength >= 12 && signalStrength != 99) {
                sig = 1;
            }
            return sig;
        }
    }

    public static float getPower() {
        return powerRate;
    }

    public static void onResume() {
        telephoneManager.listen(phoneStateListener,PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    public static void onRestart() {

    }

    public static void onStart() {

    }

    public static void onPause() {
        // Stops strength updates while paused, so signalStrength keeps its last value until
        // onResume.
        telephoneManager.listen(phoneStateListener,PhoneStateListener.LISTEN_NONE);
    }

    public static void onStop() {

    }

    public static void onDestroy() {
        // Because of the guard, a second call, or a call when nothing is registered, does nothing.
        if (regTag) {
            Cocos2dxHelper.getActivity().unregisterReceiver(batteryLevelRcvr);
            regTag = false;
        }
    }
}

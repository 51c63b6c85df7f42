/*
 * Static helpers for the game engine. They build device and app info as JSON, set the clipboard
 * and open URLs on the UI thread, and report process memory, Wi-Fi state, network connectivity and
 * MonitorPowerSignal's signal and power readings. One helper also switches AppActivity to
 * low-profile mode. getDeviceInfo sets the flag that AppActivity.setOrientation checks before
 * calling into Lua, so orientation changes reach Lua only after getDeviceInfo has been called
 * once.
 */
package com.zalnetec;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.zalnetec.userSdk.MonitorPowerSignal;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

public class UtilSdk
{
    private static final String TAG = "[Utils]";

    /**
     * Set only in getDeviceInfo and never cleared.
     */
    private static boolean bLuaInit = false;

    public static boolean isLuaInit()
    {
        return bLuaInit;
    }

    public static String getDeviceInfo()
    {
        // Set before the try, so a call that fails and returns null still marks Lua as ready.
        bLuaInit = true;

        try
        {
            JSONObject jsonObject = new JSONObject();
            Activity activity = Cocos2dxHelper.getActivity();

            // The fallback order is telephony id, then Wi-Fi MAC, then ANDROID_ID. Each is tried
            // only when the previous one is null or empty, or is the fixed MAC placeholder that
            // Android 6 and later return. A throw from getDeviceId is logged and falls through.
            String deviceId = "";
            try
            {
                TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = tm.getDeviceId();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // get from wifi
            if (TextUtils.isEmpty(deviceId))
            {
                WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifiManager.getConnectionInfo();
                deviceId = info.getMacAddress();
            }

            // get from android_id
            if (TextUtils.isEmpty(deviceId) || "02:00:00:00:00:00".equals(deviceId))
            {
                deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            }

            jsonObject.put("deviceId", deviceId);
            // ANDROID_ID is always sent as its own field, even when deviceId came from telephony
            // or Wi-Fi.
            jsonObject.put("androidId", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
            jsonObject.put("versionRelease", Build.VERSION.RELEASE);
            jsonObject.put("model", Build.MODEL);

            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            jsonObject.put("versionCode", packageInfo.versionCode);
            jsonObject.put("versionName", packageInfo.versionName);
            jsonObject.put("isShowOtherInfo", 1);

            // Any exception, such as a failed package lookup or a JSONException, leads to a null
            // return, so callers must handle null.
            return jsonObject.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public static void setClipboard(final String text)
    {
        Log.d(TAG, "setClipboard:" + text);

        Activity activity = Cocos2dxHelper.getActivity();
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ClipboardManager clipboard = (ClipboardManager) Cocos2dxHelper.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // The text serves as both the clip label and its content.
                ClipData clip = ClipData.newPlainText(text, text);
                clipboard.setPrimaryClip(clip);
            }
        });
    }

    public static void openUrl(final String uri)
    {
        Log.d(TAG, "openUrl:" + uri);

        Activity activity = Cocos2dxHelper.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(uri));
                Cocos2dxHelper.getActivity().startActivity(intent);
            }
        });
    }

    /**
     * Queries only this process and returns its total private dirty memory, which Debug.MemoryInfo
     * reports in kilobytes, widened to float.
     */
    public static float getMemeryInfo()
    {
        ActivityManager am = (ActivityManager) Cocos2dxActivity.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        int myPid = android.os.Process.myPid();
        int[] mypids = new int[]{myPid};
        Debug.MemoryInfo[] meminfo = am.getProcessMemoryInfo(mypids);
        return meminfo[0].getTotalPrivateDirty();
    }

    public static int getWifiState()
    {
        WifiManager wifiManager = (WifiManager)Cocos2dxActivity.getContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null)
        {
            // Returns one of the WifiManager WIFI_STATE_ constants, for example WIFI_STATE_ENABLED
            // (3). When there is no Wi-Fi service, the method returns 0 instead.
            return wifiManager.getWifiState();
        }
        return 0;
    }

    public static String getOtherInfo()
    {
        try
        {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("signal", MonitorPowerSignal.getSignal());
            jsonObject.put("power", MonitorPowerSignal.getPower());
            return jsonObject.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // On failure this returns an empty string, unlike getDeviceInfo, which returns null.
        return "";
    }

    public static boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager)Cocos2dxActivity.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null)
        {
            NetworkInfo netWorkInfo = connectivityManager.getActiveNetworkInfo();
            // The network counts as available only when an active network exists, reports
            // isConnected, and is in the CONNECTED state.
            if (netWorkInfo != null
                    && netWorkInfo.isConnected()
                    && netWorkInfo.getState() == NetworkInfo.State.CONNECTED)
            {
                return true;
            }
        }

        return false;
    }

    public static void hideKingKong()
    {
        // Requires the current activity to be an AppActivity; any other type makes the cast throw
        // ClassCastException.
        AppActivity app = (AppActivity) Cocos2dxHelper.getActivity();
        app.setFullScreen();
    }

}

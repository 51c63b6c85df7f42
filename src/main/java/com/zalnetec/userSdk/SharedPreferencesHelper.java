/*
 * Static accessors over one private preferences file named GAME_SP, reached through the Cocos2dx
 * activity or its application context. When a key is missing, the getters fall back to false, an
 * empty string, 0 or 0L. The overloads that take a default check contains first, so a stored value
 * can be told apart from an absent one. Setters write with apply, which updates the in-memory
 * values at once and saves to disk in the background.
 */
package com.zalnetec.userSdk;

import android.content.Context;
import android.content.SharedPreferences;

import org.cocos2dx.lib.Cocos2dxHelper;

public class SharedPreferencesHelper {
    private static final String SP_FILE_NAME = "GAME_SP";

    public static boolean getBoolean(String key) {
        SharedPreferences sp =  Cocos2dxHelper.getActivity().getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        // Uses the activity instead of the application context, but both open the same app-wide
        // file by name.
        return sp.getBoolean(key, false);
    }

    public static Boolean getBoolean(String key, Boolean defaultVal) {
        // Reading only when contains is true lets defaultVal, which may be null, mark an absent
        // key; the false fallback is never reached.
        if (Cocos2dxHelper.getActivity().getApplicationContext().getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).contains(key)) {
            return Cocos2dxHelper.getActivity().getApplicationContext().getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).getBoolean(key, false);
        }
        return defaultVal;
    }

    public static String getString(String key) {
        return getString(Cocos2dxHelper.getActivity().getApplicationContext(), key);
    }

    public static String getString(Context context, String key) {
        // A null context gives an empty string, the same result as a missing key.
        if (context == null) {
            return "";
        }

        SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);

        if (sp == null) {
            return "";
        }
        return sp.getString(key, "");
    }

    public static int getInt(String key) {
        return Cocos2dxHelper.getActivity().getApplicationContext().getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static Integer getInteger(String key, Integer defaultVal) {
        if (Cocos2dxHelper.getActivity().getApplicationContext().getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).contains(key)) {
            // A stored 0 is returned as 0, not replaced by defaultVal, unlike getInt, which cannot
            // tell 0 from absence.
            return Cocos2dxHelper.getActivity().getApplicationContext().getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).getInt(key, 0);
        }
        return defaultVal;
    }

    public static void setBoolean(String key, Boolean val) {
        // A null value deletes the key, so getBoolean(key, defaultVal) will later return
        // defaultVal.
        if (val == null) {
            Cocos2dxHelper.getActivity().getApplicationContext().getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).edit().remove(key).apply();
        } else {
            Cocos2dxHelper.getActivity().getApplicationContext().getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, val).apply();
        }

    }

    public static void setInt(String key, int val) {
        Cocos2dxHelper.getActivity().getApplicationContext().getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).edit().putInt(key, val).apply();
    }

    public static void setString(String key, String val) {
        setString(Cocos2dxHelper.getActivity().getApplicationContext(),key, val);
    }

    public static void setString(Context context, String key, String val) {
        context.getSharedPreferences(SP_FILE_NAME,  Context.MODE_PRIVATE).edit().putString(key, val).apply();
    }

    public static void setLong(String key, long val) {
        Cocos2dxHelper.getActivity().getApplicationContext().getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).edit().putLong(key, val).apply();
    }

    public static long getLong(String key) {
        return Cocos2dxHelper.getActivity().getApplicationContext().getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE)
                .getLong(key, 0);
    }

    public static boolean contains(String key) {
        return Cocos2dxHelper.getActivity().getApplicationContext().getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).contains(key);
    }

    public static void remove(String key) {
        // After removal, contains returns false and each getter returns its default.
        Cocos2dxHelper.getActivity().getApplicationContext().getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).edit().remove(key).apply();
    }
}

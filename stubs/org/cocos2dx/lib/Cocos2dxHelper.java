/*
 * Stand-in for the Cocos2d-x engine's helper, which can't be had here. There is no GL thread:
 * runOnGLThread runs the work on the main thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
    private static Activity sActivity;

    static void init(Activity activity) {
        sActivity = activity;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static String getCocos2dxWritablePath() {
        return sActivity.getFilesDir().getAbsolutePath();
    }

    public static void runOnGLThread(Runnable runnable) {
        sActivity.runOnUiThread(runnable);
    }

    public static void terminateProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}

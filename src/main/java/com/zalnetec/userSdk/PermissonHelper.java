/*
 * Wraps Android runtime permission checks and requests, pairing each asynchronous request with its
 * listener through a request code. requestPermission takes the next code from a counter that
 * starts at 15000, stores the listener and the requested names under that code in two static maps,
 * then asks the system. When the activity forwards the result to onRequestPermissionsResult, the
 * code is looked up, the grant array becomes a name-to-boolean map for the listener, and both map
 * entries are removed. check and check4Results read the current state without prompting the user.
 */
package com.zalnetec.userSdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.collection.ArrayMap;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class PermissonHelper {
    public interface PermissionListener {
        /**
         * 权限校验回调函数，Map中key是权限名称，value为是否已成功赋予
         *
         * @param grantedResults 权限名称及对应权限判断结果
         */
        void onCheckCallback(Map<String, Boolean> grantedResults);
    }

    // 计数器，用于记录动态权限申请的code
    private static AtomicInteger permissionRequestCode = new AtomicInteger(15000);
    // 申请读写存储权限
    public static String[] PERMISSIONS_STORAGE = new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    // 存储每次动态权限申请的回调，key为requestCode
    private static ArrayMap<Integer, PermissionListener> requesters = new ArrayMap<>();
    // key为requestCode，value为权限名称
    private static ArrayMap<Integer, String[]> requestPermissions = new ArrayMap<>();

    /**
     * 校验各项权限是否已经赋予
     *
     * @param context        contexnt
     * @param permissionName 权限名称
     * @return 权限名称及对应是否已赋予
     */
    public static Map<String, Boolean> check4Results(Context context, String[] permissionName) {
        Map<String, Boolean> permissionsResults = new ArrayMap<>();
        for (int i = 0; i < permissionName.length; i++) {
            // Keys are permission names, so a name repeated in the input yields a single entry.
            permissionsResults.put(permissionName[i], PermissionChecker.checkSelfPermission(context, permissionName[i]) == PackageManager.PERMISSION_GRANTED);
        }
        return permissionsResults;
    }

    /**
     * 校验某项权限是否已经赋予
     *
     * @param context       contexnt
     * @param permissionNames 权限列表，要求全部都通过
     * @return true、false
     */
    public static boolean check(Context context, String[] permissionNames) {
        // A null or empty list counts as fully granted, so the caller needs no request.
        if (permissionNames == null || permissionNames.length == 0) {
            return true;
        }
        Map<String, Boolean> permissionsResults = check4Results(context, permissionNames);
        boolean all = true;
        for (Map.Entry<String, Boolean> entry: permissionsResults.entrySet()) {
            // Once any permission is denied, all stays false for the rest of the loop; for
            // example, {true, false, true} returns false.
            if (all == true && entry.getValue() == true) { continue; }
            else { all = false; }
        }
        return all;
    }

    /**
     * 请求权限
     *
     * @param activity        activity
     * @param permissionNames 权限名称
     * @param listener        监听回调
     */
    public static void requestPermission(Activity activity,
                                         String[] permissionNames,
                                         PermissionListener listener) {
        // getAndIncrement gives each call a distinct code: 15000, then 15001, and so on.
        int requestCode = permissionRequestCode.getAndIncrement();
        requesters.put(requestCode, listener);
        requestPermissions.put(requestCode, permissionNames);
        // The answer arrives later in the activity's callback, and the stored listener fires only
        // when that callback passes the same code on.
        ActivityCompat.requestPermissions(activity, permissionNames, requestCode);
    }

    /**
     * 权限申请结果回调，在onRequestPermissionsResult中调用
     *
     * @param requestCode  requestCode
     * @param permissions  权限列表
     * @param grantResults 权限列表
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes that requestPermission did not issue are ignored, so results from other permission
        // requests pass through untouched.
        if (requesters.containsKey(requestCode)) {
            PermissionListener requester = requesters.get(requestCode);
            // requestPermission also stores a null listener; its entries are dropped here without
            // any callback.
            if (requester == null) {
                requesters.remove(requestCode);
                requestPermissions.remove(requestCode);
                return;
            } else {

                // An empty result means the request was interrupted. Every originally requested
                // permission is then reported as not granted.
                if (grantResults.length == 0 && requestPermissions.get(requestCode) != null) {
                    permissions = requestPermissions.get(requestCode);
                    grantResults = new int[permissions.length];
                    for (int i = 0; i < grantResults.length; i++) {
                        grantResults[i] = PackageManager.PERMISSION_DENIED;
                    }
                }


                Map<String, Boolean> results = new ArrayMap<>();
                // Indexes both arrays together, relying on them having the same length, as the
                // system supplies them or as the fallback above builds them.
                for (int i = 0; i < permissions.length; i++) {
                    boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    results.put(permissions[i], granted);
                }

                requesters.get(requestCode).onCheckCallback(results);
                // Removal after the callback means each code fires at most once, and a repeated
                // result for the same code is ignored.
                requesters.remove(requestCode);
                requestPermissions.remove(requestCode);
            }
        }
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String[] permissionNames) {
        // Returns true as soon as any one permission needs a rationale; an empty array gives
        // false.
        for(String perm : permissionNames) {
            if(ActivityCompat.shouldShowRequestPermissionRationale(activity, perm))
                return true;
        }
        return false;
    }
}

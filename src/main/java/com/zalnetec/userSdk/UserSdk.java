/*
 * Connects the Cocos2d-x game to an external account and payment SDK through static entry points:
 * the game calls login, payGoods, payGold and the notify methods, and results come back through
 * UserSdkHelper callbacks that registerLuaFunc wires up. onCreate must run first, since it shows
 * the splash and installs the SDK listeners. login proceeds only when the OBB storage check
 * passes, the splash has closed and no login is in flight; while the splash is still up,
 * waitToLogin defers the call to the splash finish or onResume. Payment successes that arrive
 * before notifyEnterGame are queued and replayed after it, and getInfo reports manifest meta-data,
 * fixed feature flags and the OBB location.
 */
package com.zalnetec.userSdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.zalnetec.SplashView;
import com.eskyfun.sdk.EskyfunSDK;
import com.eskyfun.sdk.PaymentParam;
import com.eskyfun.sdk.SdkUser;
import com.eskyfun.sdk.interf.AccountListener;
import com.eskyfun.sdk.interf.PaymentListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSdk {
    private static final String TAG = "LEIYANGAME------>>>>>>";
    /**
     * Shared Gson instance, built lazily by getGson and used by trackEvent to turn event JSON into
     * a map.
     */
    private static Gson gson;
    /**
     * True from the moment login opens the SDK login view until a login success, a logout or
     * switchAccount; while set, further login calls return without doing anything.
     */
    private static boolean isLogging;
    /**
     * Marks a login that could not run yet, either because the splash was still showing or because
     * the user was sent to the app settings screen; the splash finish listener and onResume act on
     * it.
     */
    private static boolean waitToLogin;
    /**
     * Set only by the splash finish listener in onCreate; until then login just records
     * waitToLogin and returns.
     */
    private static boolean hasClosedSplashView;

    /**
     * Compile-time feature flags; within this class they are only read by getInfo, which reports
     * them to the game.
     */
    private static final boolean isSdkLogin = true;
    private static final boolean isPayGoods = true;
    private static final boolean isPayGold = true;
    private static final boolean isCustomQuit = false;
    private static final boolean isDebugMode = false;
    private static final boolean isShareEnable = false;
    private static final boolean isRealEnable = false;
    private static final boolean isRealShowPageEnable = false;

    /**
     * Double-checked locking so the builder runs at most once even when several threads call at
     * the same time; HTML escaping is off, so characters such as < > = & stay literal in any JSON
     * it writes.
     */
    protected static Gson getGson() {
        if (gson == null) {
            synchronized (UserSdk.class) {
                if (gson == null) {
                    GsonBuilder builder = new GsonBuilder();
                    builder.disableHtmlEscaping();
                    gson = builder.create();
                }
            }
        }
        return gson;
    }


    /**
     * Must be called before any login or payment, because it installs the listeners through which
     * every SDK result reaches UserSdkHelper.
     */
    public static void onCreate(Bundle savedInstanceState) {
        SplashView.showSplashView(Cocos2dxHelper.getActivity(), new SplashView.SplashFinishListener() {
            @Override
            public void onFinish() {
                hasClosedSplashView = true;
                // A login requested while the splash was up runs now; login itself clears
                // waitToLogin once it gets as far as opening the login view.
                if (waitToLogin) {
                    login();
                }
            }
        });

        EskyfunSDK.setAccountListener(new AccountListener() {
            @Override
            public void didLoginSuccess(SdkUser user) {
                // Clearing the flag lets a later login call open the view again; the account id
                // and token go to the game with an empty message.
                isLogging = false;
                String accountID = user.getAccountId();
                String loginToken = user.getToken();
                Log.i(TAG, "accountId: " + accountID);
                UserSdkHelper.onLogin(UserSdkHelper.LOGIN_RESULT_SUCCESS, accountID, loginToken, "");
            }

            @Override
            public void didLogout() {
                isLogging = false;
                // Leaving the game state means later payment successes are queued instead of
                // delivered, until notifyEnterGame runs again.
                hasEnterGame = false;
                UserSdkHelper.onLogout(UserSdkHelper.LOGOUT_RESULT_SUCCESS, "");
            }

        });
        EskyfunSDK.setPaymentListener(new PaymentListener() {
            @Override
            public void setupHelperFailed(String errorMsg) {
                Log.e(TAG, "Payment init error: " + errorMsg);
                // Unlike paymentFailed, an init failure is reported to the game whether or not a
                // role has entered the game.
                UserSdkHelper.onPay(UserSdkHelper.PAY_RESULT_FAIL, errorMsg);
            }

            @Override
            public void paymentStart(String msg) {
                Log.e(TAG, "start billing： " + msg);
            }

            @Override
            public void paymentFailed(String errorMsg) {
                Log.e(TAG, "Billing failure " + errorMsg);
                // Failures before entering the game are only logged; they are neither delivered
                // nor queued.
                if (hasEnterGame) {
                    UserSdkHelper.onPay(UserSdkHelper.PAY_RESULT_FAIL, errorMsg);
                }
            }

            @Override
            public void paymentSuccess(String orderID) {
                Log.e(TAG, "Billing Success " + orderID);
                if (hasEnterGame) {
                    UserSdkHelper.onPay(UserSdkHelper.PAY_RESULT_SUCCESS, orderID);
                } else {
                    // The order id is held here and delivered by notifyEnterGame once the role is
                    // in the game.
                    supplementOrderResults.add(orderID);
                }
            }

            @Override
            public void otherPaymentFinish() {
                Log.e(TAG, "Billing finish");
            }
        });

    }


    public static void onRestart() {

    }

    public static void onStart() {

    }

    /**
     * Covers the return from the app settings screen opened by requestStoragePermission: login
     * runs again and repeats the permission check. The flag is cleared first so login can set it
     * again if it has to wait for the splash.
     */
    public static void onResume() {
        if (waitToLogin) {
            waitToLogin = false;
            login();
        }
    }

    public static void onPause() {

    }

    public static void onStop() {

    }

    public static void onDestroy() {

    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public static void onNewIntent(Intent intent) {

    }

    public static void onWindowFocusChanged(boolean hasFocus) {

    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The activity has to forward its permission result here, or the listener given to
        // PermissonHelper.requestPermission in requestStoragePermission never receives the
        // outcome.
        PermissonHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void registerLuaFunc(int loginFunc, int switchFunc, int payFunc, int logoutFunc) {
        UserSdkHelper.registerLuaFunc(loginFunc, switchFunc, payFunc, logoutFunc);
    }

    /**
     * Returns the JSON text, or null if any put throws. Integer meta-data that is missing comes
     * out as 0, and obbPath is computed even when the app ships no OBB.
     */
    public static String getInfo() {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("pf_id", getApplicationIntMetaData("ly_pf_id"));
            jobj.put("channel", getApplicationIntMetaData("ly_channel"));
            jobj.put("subChannel", getApplicationIntMetaData("ly_subChannel"));

            jobj.put("isSdkLogin", isSdkLogin);
            jobj.put("isPayGoods", isPayGoods);
            jobj.put("isPayGold", isPayGold);
            jobj.put("isCustomQuit", isCustomQuit);
            jobj.put("isDebugMode", isDebugMode);
            jobj.put("isShareEnable", isShareEnable);
            jobj.put("isRealEnable", isRealEnable);
            jobj.put("isRealShowPageEnable", isRealShowPageEnable);

            String obbPath = getObbPath();
            jobj.put("obbPath", obbPath);
            long obbSize = getObbSize();
            jobj.put("obbSize", obbSize);
            Log.i(TAG, "obbPath:" + obbPath + " obbSize:" + obbSize);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jobj.toString();
    }

    /**
     * Computed once per process and cached in hasObb; true only when the obbSize meta-data is
     * greater than zero.
     */
    private static boolean isHasObb() {
        if (hasObb == null) {
            hasObb = getObbSize() > 0;
        }
        return hasObb;
    }

    private static long getObbSize() {
        // Goes through getApplicationMetaData, so a prefixed value such as "x_1048576" is stripped
        // first and parses as 1048576.
        return Long.parseLong(getApplicationMetaData("obbSize"));
    }

    private static String getObbPath() {
        // A missing obbVersion key reads as 0 here, so it falls back to the APK version code; for
        // example versionCode 12 gives main.12.<package>.obb inside the OBB directory.
        int obbVersionCode = getApplicationIntMetaData("obbVersion");
        if (obbVersionCode <= 0) {
            obbVersionCode = getApkVersionCode(Cocos2dxHelper.getActivity(), Cocos2dxHelper.getActivity().getPackageName());
        }

        String file = UserSdk.getExpansionAPKFileName(Cocos2dxHelper.getActivity(), obbVersionCode);
        return UserSdk.generateSaveFileName(Cocos2dxHelper.getActivity(), file);
    }

    /**
     * Returns true only when the app has an OBB, storage permission is not granted, no pass_
     * marker is stored, and the file either exists but cannot be read or the check throws. A
     * missing file returns false, so login is not blocked by it.
     */
    private static boolean isNeedStoragePermission() {
        if (isHasObb()) {
            if (PermissonHelper.check(Cocos2dxHelper.getActivity(), PermissonHelper.PERMISSIONS_STORAGE)) {
                return false;
            }

            String path = UserSdk.getObbPath();
            // A stored true under "pass_" plus the OBB path, which login writes, skips the file
            // check entirely.
            if (SharedPreferencesHelper.getBoolean("pass_" + path, false)) {
                return false;
            }

            try {
                File file = new File(path);
                if (file.exists() && !file.canRead()) {
                    Log.i(TAG, "OBB文件不可读取！");
                    return true;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                return true;
            }
        }
        return false;
    }

    /**
     * Set after the user denies the storage request; combined with
     * shouldShowRequestPermissionRationale it tells the dialog to send the user to settings
     * instead of asking again.
     */
    private static String KEY_PERMISSION_STORAGE_HASREQ = "KEY_PERMISSION_STORAGE_HASREQ";

    /**
     * The dialog is built and shown on the UI thread and cannot be cancelled, so the user must
     * either grant access (by request or in settings) or quit the game.
     */
    private static void requestStoragePermission() {
        UserSdkHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean hasRequested = SharedPreferencesHelper.getBoolean(KEY_PERMISSION_STORAGE_HASREQ, false);
                // Already asked and the system no longer shows the dialog: send the user to the app settings
                boolean goSetting = hasRequested && !PermissonHelper.shouldShowRequestPermissionRationale(Cocos2dxHelper.getActivity(), PermissonHelper.PERMISSIONS_STORAGE);
                String btnname = goSetting ? "前往設置" : "開啟權限";
                AlertDialog.Builder builder = new AlertDialog.Builder(Cocos2dxHelper.getActivity());
                builder.setMessage("應用需要讀寫權限才能進行更新和數據存儲，不授權無法進行遊戲，是否開啟讀寫權限？");
                builder.setPositiveButton(btnname, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!goSetting) {
                            PermissonHelper.requestPermission(Cocos2dxHelper.getActivity(), PermissonHelper.PERMISSIONS_STORAGE, new PermissonHelper.PermissionListener() {
                                @Override
                                public void onCheckCallback(Map<String, Boolean> res) {
                                    // permited stays true only if every returned entry is true; an
                                    // empty result map also counts as granted and leads straight
                                    // to login.
                                    boolean permited = true;
                                    for (Map.Entry<String, Boolean> entry : res.entrySet()) {
                                        if (!permited || !entry.getValue()) {
                                            permited = false;
                                            break;
                                        }
                                    }
                                    if (permited) {//权限授予 登录
                                        // login runs its checks again from the start, so a grant
                                        // that still leaves the OBB unreadable brings the dialog
                                        // back.
                                        login();
                                    } else {
                                        // Recording the denial before showing the dialog again
                                        // means the next dialog switches to the settings button
                                        // once the system stops offering a rationale.
                                        SharedPreferencesHelper.setBoolean(KEY_PERMISSION_STORAGE_HASREQ, true);
                                        requestStoragePermission();
                                    }
                                }
                            });
                        } else {//前往应用授权
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setData(Uri.parse("package:" + Cocos2dxHelper.getActivity().getPackageName()));
                            Cocos2dxHelper.getActivity().startActivity(intent);
                            // The settings screen returns no result here, so onResume picks up
                            // this flag and retries login.
                            waitToLogin = true;
                        }
                    }
                }).setNegativeButton("退出遊戲", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Cocos2dxHelper.getActivity().finish();
                        System.exit(0);
                    }
                });
                builder.setCancelable(false);
                AlertDialog dialog = builder.create();
                dialog.show();
            }

        });
    }

    /**
     * 关闭loading页
     */
    public static void onGameReady() {
        SplashView.onGameReady();
    }

    public static void login() {
        // The storage check comes first, so the pass_ marker below is written only after the OBB
        // has been found readable or permission granted.
        if (isNeedStoragePermission()) {
            requestStoragePermission();
            return;
        }
        if (isHasObb()) {
            // Stored before the splash check, so the marker is saved even when this login is
            // deferred; later checks then skip the file test for this OBB path.
            SharedPreferencesHelper.setBoolean("pass_" + getObbPath(), true);
        }
        if (!hasClosedSplashView) {
            waitToLogin = true;
            return;
        }

        // A second call while the login view is open does nothing; isLogging is cleared by the
        // account listener or by switchAccount.
        if (isLogging) {
            return;
        }
        isLogging = true;
        waitToLogin = false;
        // Each new login starts outside the game, so payment successes are queued until
        // notifyEnterGame.
        hasEnterGame = false;
        EskyfunSDK.showLoginView();
        Log.i(TAG, "-----------login-----");
    }

    public static void loginRsp(String txt) {

    }

    public static void switchAccount() {
        // Both flags are cleared before logging out, so the next login call is not blocked and
        // payments are queued until the role enters the game again.
        isLogging = false;
        hasEnterGame = false;
        EskyfunSDK.logout();
    }

    public static void showFCM() {

    }

    public static void trackEvent(String eventName, String eventData) {
        // eventData must be a JSON object; with Gson's default mapping, numbers arrive as Double,
        // so {"lv":5} reaches the SDK as lv = 5.0.
        EskyfunSDK.trackEvent(eventName, getGson().fromJson(eventData, new TypeToken<Map<String, Object>>() {
        }.getType()));
    }

    private static PaymentParam getPaymentParam(String productId, String price, String currency, String extraInfo) {
        // TextUtils.isEmpty also covers null, so null, "" and "0" all become "USD"; any other
        // code, such as "TWD", passes through unchanged.
        if (TextUtils.isEmpty(currency) || "0".equals(currency)) {
            currency = "USD";
        }
        return new PaymentParam(productId, price, currency, extraInfo);
    }

    public static void payGoods(final String data) {
        try {
            System.out.println("android log payGoods=================");
            System.out.println(data);
            // Every key read with getString is required: a missing one throws JSONException, which
            // is only printed, and no payment starts. Only goodsId, price, ext and the optional
            // currency reach the SDK.
            final JSONObject jsonObject = new JSONObject(data);
            String orderId = jsonObject.getString("orderId");
            final String productId = jsonObject.getString("goodsId");
            final String extraInfo = jsonObject.getString("ext");
            String serverName = jsonObject.getString("serverName");
            String serverId = jsonObject.getString("serverId");
            String roleName = jsonObject.getString("playerName");
            String userId = jsonObject.getString("userId");
            String playerId = jsonObject.getString("playerId");
            String playerLevel = jsonObject.getString("playerLevel");
            String balance = jsonObject.getString("balance");
            final String price = jsonObject.getString("price");
            String playerVip = jsonObject.getString("vip");
            String playerParty = jsonObject.getString("partyName");
            Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // optString returns "" when currency is absent, which getPaymentParam turns
                    // into USD.
                    String currency = jsonObject.optString("currency");
                    PaymentParam param = getPaymentParam(productId, price, currency, extraInfo);
                    EskyfunSDK.paymentDefault(param);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void payGold(final String data) {
        try {
            System.out.println("android log payGold=================");
            System.out.println(data);
            // Same parsing and payment path as payGoods: every getString key is required, and only
            // goodsId, price, ext and currency are passed on.
            final JSONObject jsonObject = new JSONObject(data);
            String orderId = jsonObject.getString("orderId");
            final String productId = jsonObject.getString("goodsId");
            final String extraInfo = jsonObject.getString("ext");
            String serverName = jsonObject.getString("serverName");
            String serverId = jsonObject.getString("serverId");
            String roleName = jsonObject.getString("playerName");
            String userId = jsonObject.getString("userId");
            String playerId = jsonObject.getString("playerId");
            String playerLevel = jsonObject.getString("playerLevel");
            String balance = jsonObject.getString("balance");
            final String price = jsonObject.getString("price");
            String playerVip = jsonObject.getString("vip");
            String playerParty = jsonObject.getString("partyName");
            Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String currency = jsonObject.optString("currency");
                    PaymentParam param = getPaymentParam(productId, price, currency, extraInfo);
                    EskyfunSDK.paymentDefault(param);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True between notifyEnterGame and the next login, logout or switchAccount; payment listeners
     * use it to choose between delivering a result and queueing it.
     */
    private static boolean hasEnterGame = false;
    // Successful payments received before entering the game, delivered in notifyEnterGame
    private static List<String> supplementOrderResults = new ArrayList<>();

    public static void notifyCreateRole(String data) {
        try {
            // All listed keys are required; only the server and the role id and name are sent,
            // server first and then the new role.
            JSONObject jsonObject = new JSONObject(data);
            String userId = jsonObject.getString("userId");
            String sceneId = jsonObject.getString("sceneId");
            String processId = jsonObject.getString("processId");
            final String playerId = jsonObject.getString("playerId");
            String roleTime = jsonObject.getString("roleTime");
            final String playerName = jsonObject.getString("playerName");
            String playerLevel = jsonObject.getString("playerLevel");
            final String serverId = jsonObject.getString("serverId");
            final String serverName = jsonObject.getString("serverName");
            String balance = jsonObject.getString("balance");
            String playerVip = jsonObject.getString("playerVip");
            String gold = jsonObject.getString("gold");
            String power = jsonObject.getString("power");
            Log.d(TAG, "notifyCreateRole:serverId=" + serverId + ",serverName=" + serverName + ",roleId=" + playerId + ",roleName=" + playerName + ", roleTime=" + roleTime);
            EskyfunSDK.selectGameServer(serverId, serverName);
            EskyfunSDK.createGameRole(playerId, playerName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void notifyEnterGame(String data) {
        try {
            // Set before the queue is replayed, because each delayed task checks it again; a
            // logout within that second leaves the order queued.
            hasEnterGame = true;

            if (!supplementOrderResults.isEmpty()) {
                for (final String orderResult : supplementOrderResults) {
                    // Each queued order id is delivered about one second later on the helper's
                    // handler and then removed; these tasks are scheduled before the payload is
                    // parsed, so a bad payload does not stop them.
                    UserSdkHelper.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (hasEnterGame) {
                                UserSdkHelper.onPay(UserSdkHelper.PAY_RESULT_SUCCESS, orderResult);
                                supplementOrderResults.remove(orderResult);
                            }
                        }
                    }, 1000);
                }
            }

            JSONObject jsonObject = new JSONObject(data);
            String userId = jsonObject.getString("userId");
            String sceneId = jsonObject.getString("sceneId");
            String processId = jsonObject.getString("processId");
            final String playerId = jsonObject.getString("playerId");
            String roleTime = jsonObject.getString("roleTime");
            final String playerName = jsonObject.getString("playerName");
            final String playerLevel = jsonObject.getString("playerLevel");
            final String serverId = jsonObject.getString("serverId");
            final String serverName = jsonObject.getString("serverName");
            String balance = jsonObject.getString("balance");
            String playerVip = jsonObject.getString("playerVip");
            String gold = jsonObject.getString("gold");
            String power = jsonObject.getString("power");
            Log.d(TAG, "notifyEnterGame: userId=" + userId + ",sceneId=" + sceneId + ",serverId=" + serverId + ",serverName=" + serverName + ",roleId=" + playerId + ",roleName=" + playerName + ",level=" + playerLevel + ",vip=" + playerVip+ ", gold=" + gold + ",balance=" + balance + ",roleTime=" + roleTime);
            EskyfunSDK.selectGameServer(serverId, serverName);
            // playerLevel has to be an integer string such as "12" for parseInt to succeed.
            EskyfunSDK.enterGame(playerId, playerName, Integer.parseInt(playerLevel));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    public static void notifyLevelChange(String data) {
        try {
            // Same required keys as notifyEnterGame, but only the parsed level is passed to the
            // SDK.
            JSONObject jsonObject = new JSONObject(data);
            String userId = jsonObject.getString("userId");
            String sceneId = jsonObject.getString("sceneId");
            String processId = jsonObject.getString("processId");
            final String playerId = jsonObject.getString("playerId");
            String roleTime = jsonObject.getString("roleTime");
            final String playerName = jsonObject.getString("playerName");
            final String playerLevel = jsonObject.getString("playerLevel");
            final String serverId = jsonObject.getString("serverId");
            final String serverName = jsonObject.getString("serverName");
            String balance = jsonObject.getString("balance");
            String playerVip = jsonObject.getString("playerVip");
            String gold = jsonObject.getString("gold");
            String power = jsonObject.getString("power");
            Log.d(TAG, "notifyLevelChange: userId=" + userId + ",sceneId=" + sceneId + ",serverId=" + serverId + ",serverName=" + serverName + ",roleId=" + playerId + ",roleName=" + playerName + ",level=" + playerLevel + ",vip=" + playerVip+ ",gold=" + gold + ",balance=" + balance + ",roleTime=" + roleTime);
            EskyfunSDK.roleLevelUpgrade(Integer.parseInt(playerLevel));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void quit() {
        Cocos2dxHelper.terminateProcess();
    }
    
    /**
     * Returns null when the key is absent or the package lookup fails. Non-string values become
     * text by concatenation, so an integer 5 gives "5", and an x_ or X_ prefix is removed, so
     * "x_001" gives "001".
     */
    public static String getApplicationMetaData(String key) {
        ApplicationInfo appInfo = null;
        String value = null;
        try {
            appInfo = Cocos2dxHelper.getActivity().getPackageManager().getApplicationInfo(
                    Cocos2dxHelper.getActivity().getApplicationContext().getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (null != appInfo && appInfo.metaData.containsKey(key)) {
            Object obj = appInfo.metaData.get(key);
            if (obj instanceof String) {
                value = (String) obj;
            } else {
                value = obj + "";
            }
            if (!TextUtils.isEmpty(value) && (value.startsWith("x_") || value.startsWith("X_"))) {
                //去掉前缀
                value = value.substring(2, value.length());
            }
        }

        return value;
    }

    protected static int getApplicationIntMetaData(String key) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = Cocos2dxHelper.getActivity().getPackageManager().getApplicationInfo(Cocos2dxHelper.getActivity().getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Bundle.getInt gives 0 for a missing key or a non-integer value, so a string entry such
        // as "x_5" reads as 0 here.
        return appInfo != null ? appInfo.metaData.getInt(key) : 0;
    }

    /**
     * Returns 0 when the package cannot be found, which getObbPath then uses as the OBB version.
     */
    public static int getApkVersionCode(Context ctx, String packageName) {
        try {

            PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(packageName, 0);

            return pinfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {

            return 0;

        }

    }

    public static String getExpansionAPKFileName(Context c, int mainVersion) {

        // For mainVersion 12 this yields "main.12.<package>.obb".
        return ("main." + mainVersion + "." + c.getPackageName() + ".obb");

    }

    /**
     * Input the name of obb file and output the obb file absolute path.
     */

    public static String generateSaveFileName(Context c, String fileName) {

        return getSaveFilePath(c) + File.separator + fileName;

    }

    private static final String EXP_PATH = File.separator + "Android" + File.separator + "obb" + File.separator;

    /**
     * From API 19 the app's own OBB directory is used; older devices build the path under external
     * storage as /Android/obb/<package>.
     */
    public static String getSaveFilePath(Context c) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            return c.getObbDir().toString();

        }

        return Environment.getExternalStorageDirectory().toString() + EXP_PATH + c.getPackageName();

    }

    /**
     * Cache for isHasObb; null means not yet computed.
     */
    private static Boolean hasObb = null;
}

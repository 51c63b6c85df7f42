/*
 * Tests UserSdk's paths between Lua and the SDK: function registration, login gated by the splash
 * and by storage permission, account switching, payments with their currency default and held
 * results, role and event reports, getInfo, manifest meta-data and quit. Each test launches
 * AppActivity through HostTestBase and asserts on the printed lines. A line "[Lua] function N <-
 * json" is a result sent to registered function N, and SDK calls appear as lines with a bracketed
 * tag.
 */
package com.zalnetec;

import static org.junit.Assert.assertArrayEquals;
import static com.zalnetec.GameHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.zalnetec.userSdk.PermissonHelper;
import com.zalnetec.userSdk.SharedPreferencesHelper;
import com.zalnetec.userSdk.UserSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

public class UserSdkTest extends HostTestBase {
    /**
     * Role JSON shared by the role tests; String.format fills %d with the player level.
     */
    private static final String ROLE = "{\"userId\":\"u1\",\"sceneId\":\"1\",\"processId\":\"1\",\"playerId\":\"r100\","
            + "\"roleTime\":\"1765900000\",\"playerName\":\"Hero\",\"playerLevel\":\"%d\",\"serverId\":\"7\","
            + "\"serverName\":\"S7\",\"balance\":\"0\",\"playerVip\":\"0\",\"gold\":\"0\",\"power\":\"10\"}";

    /**
     * Order JSON for payGoods and payGold with the given currency; tests edit the text to build
     * invalid orders.
     */
    private static String order(String currency) {
        return "{\"orderId\":\"o1\",\"goodsId\":\"gem_60\",\"ext\":\"o1\",\"serverName\":\"S7\",\"serverId\":\"7\","
                + "\"playerName\":\"Hero\",\"userId\":\"u1\",\"playerId\":\"r100\",\"playerLevel\":\"1\",\"balance\":\"0\","
                + "\"price\":\"0.99\",\"vip\":\"0\",\"partyName\":\"none\",\"currency\":\"" + currency + "\"}";
    }

    @Test
    public void registerLuaFuncReleasesTheOlderHandles() {
        launch();
        UserSdk.registerLuaFunc(1, 2, 3, 4);
        assertFalse(printed().contains("release"));
        // Registering again releases each of the four earlier handles exactly once, while the
        // first registration releases nothing.
        UserSdk.registerLuaFunc(5, 6, 7, 8);
        for (int old = 1; old <= 4; old++) {
            assertEquals(1, count("[Lua] release function " + old + "\n"));
        }
        // switchAccount answers the newest logout id, 8.
        UserSdk.switchAccount();
        assertTrue(printed().contains("[Lua] function 8 <- {\"status\":0}"));
    }

    @Test
    public void loginWaitsForTheSplashOpensOnceAndReachesLua() throws Exception {
        launch();
        UserSdk.registerLuaFunc(1, 2, 3, 4);
        // Called while the splash is up, login does not open the login view; the view opens once
        // closeSplash has closed the splash.
        UserSdk.login();
        idle(1000);
        assertFalse(printed().contains("showLoginView"));

        closeSplash();
        assertEquals(1, count("[EskyfunSDK] showLoginView"));
        String text = printed();
        String toLogin = "[Lua] function 1 <- ";
        int at = text.indexOf(toLogin);
        // Parses the JSON that follows the first function 1 prefix, up to the end of that line.
        JSONObject result = new JSONObject(text.substring(at + toLogin.length(), text.indexOf('\n', at)));
        assertEquals(0, result.getInt("status"));
        assertTrue(result.has("userId") && result.has("token"));

        // Two more logins in a row add only one more login view and one more result, not two.
        UserSdk.login();
        UserSdk.login();
        idle(100);
        assertEquals(2, count("[EskyfunSDK] showLoginView"));
        assertEquals(2, count("[Lua] function 1 <- {\"status\":0"));
    }

    @Test
    public void switchAccountLogsOutToTheLuaLogoutCallback() {
        launch();
        UserSdk.registerLuaFunc(1, 2, 3, 4);
        UserSdk.switchAccount();
        // The SDK logout comes first, and the logout function then gets status 0.
        assertTrue(printed().contains("[EskyfunSDK] logout\n[Lua] function 4 <- {\"status\":0}"));
    }

    private AlertDialog storageDialog(String button) throws Exception {
        // Invokes the private request directly and idles so its dialog shows. The negative label
        // is the same in every case, while the caller passes the positive label because it differs
        // between the first offer and the settings offer.
        callPrivate(UserSdk.class, "requestStoragePermission");
        idle(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出遊戲", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        assertEquals(button, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        return dialog;
    }

    private static void pressPositive(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    @Test
    public void deniedStoragePermissionOffersTheSettingsAndLogsInOnReturn() throws Exception {
        launch();
        UserSdk.registerLuaFunc(1, 2, 3, 4);
        closeSplash();
        // Pressing the first dialog's positive button requests PERMISSIONS_STORAGE.
        pressPositive(storageDialog("開啟權限"));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(PermissonHelper.PERMISSIONS_STORAGE, request.requestedPermissions);

        int denied = PackageManager.PERMISSION_DENIED;
        // With both permissions denied, a second dialog offers the settings under a different
        // positive label.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {denied, denied});
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("前往設置", again.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        pressPositive(again);
        // The intent opens this app's details page through a package URI, and login has not opened
        // yet.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.zalnetec", settings.getDataString());
        assertFalse(printed().contains("showLoginView"));

        // Returning to the activity (pause, then resume) lets login reach Lua with status 0.
        controller.pause().resume();
        idle(100);
        assertTrue(printed().contains("[Lua] function 1 <- {\"status\":0"));
    }

    @Test
    public void grantedStoragePermissionLogsIn() throws Exception {
        launch();
        UserSdk.registerLuaFunc(1, 2, 3, 4);
        closeSplash();
        SharedPreferencesHelper.remove("KEY_PERMISSION_STORAGE_HASREQ");
        pressPositive(storageDialog("開啟權限"));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int granted = PackageManager.PERMISSION_GRANTED;
        // With both permissions granted, the login result reaches function 1 after idling, with no
        // detour through the settings.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {granted, granted});
        idle(100);
        assertTrue(printed().contains("[Lua] function 1 <- {\"status\":0"));
    }

    @Test
    public void paymentsGoToTheSdkWithUsdFallbackAndFailuresReachLuaOnlyInGame() {
        launch();
        UserSdk.registerLuaFunc(1, 2, 3, 4);
        // An empty currency and "0" are both sent as USD, so the SDK line appears twice.
        UserSdk.payGoods(order(""));
        UserSdk.payGold(order("0"));
        assertEquals(2, count("paymentDefault productId=gem_60 price=0.99 currency=USD extraInfo=o1"));
        // An order without partyName makes no SDK call, so the count stays 2. Before
        // notifyEnterGame, its failure is only logged and does not reach function 3.
        UserSdk.payGoods(order("TWD").replace("\"partyName\":\"none\",", ""));
        assertEquals(2, count("paymentDefault"));
        idle(100);
        assertFalse("a failure before entering the game is only logged", printed().contains("[Lua] function 3"));

        // After entering the game, a failure reaches the pay function; with no billing service
        // this order fails with status 1.
        UserSdk.notifyEnterGame(String.format(ROLE, 1));
        UserSdk.payGold(order("TWD"));
        idle(100);
        assertTrue(printed().contains("currency=TWD"));
        assertTrue(printed().contains("[Lua] function 3 <- {\"status\":1,\"msg\":\"unpaid: no billing service\"}"));
    }

    @Test
    public void paidOrdersBeforeEnteringTheGameAreReplayedOneSecondAfterIt() throws Exception {
        launch();
        UserSdk.registerLuaFunc(1, 2, 3, 4);
        // A success reported before entering the game is held, not sent.
        billing().paymentSuccess("order-1");
        idle(100);
        assertFalse(printed().contains("[Lua] function 3"));

        UserSdk.notifyEnterGame(String.format(ROLE, 1));
        // The held success is delivered one second after notifyEnterGame: nothing at 900 ms, and
        // exactly one result by 1100 ms.
        idle(900);
        assertFalse(printed().contains("[Lua] function 3"));
        idle(200);
        assertEquals(1, count("[Lua] function 3 <- {\"status\":0,\"msg\":\"order-1\"}"));

        // After switchAccount, neither a later success nor a failure reaches Lua within 2000 ms.
        UserSdk.switchAccount();
        billing().paymentSuccess("order-2");
        billing().paymentFailed("declined");
        idle(2000);
        assertFalse(printed().contains("order-2"));
        assertFalse(printed().contains("declined"));
    }

    @Test
    public void roleEventsAreReportedToTheSdk() {
        launch();
        UserSdk.notifyCreateRole(String.format(ROLE, 1));
        UserSdk.notifyEnterGame(String.format(ROLE, 1));
        UserSdk.notifyLevelChange(String.format(ROLE, 2));
        // Creating a role and entering the game each select the server first, while a level change
        // reports only the new level.
        assertTrue(printed().contains("[EskyfunSDK] selectGameServer 7 S7\n[EskyfunSDK] createGameRole r100 Hero\n"
                + "[EskyfunSDK] selectGameServer 7 S7\n[EskyfunSDK] enterGame r100 Hero 1\n"
                + "[EskyfunSDK] roleLevelUpgrade 2\n"));
    }

    @Test
    public void trackEventHandsTheEventDataToTheSdkAsAMap() {
        launch();
        UserSdk.trackEvent("tutorial_done", "{\"step\": 3, \"name\": \"first battle\"}");
        // Numbers from the event JSON arrive as doubles, so 3 prints as 3.0, and the keys print in
        // the JSON's order.
        assertTrue(printed().contains("[EskyfunSDK] trackEvent tutorial_done {step=3.0, name=first battle}"));
    }

    @Test
    public void getInfoReportsChannelFlagsAndObb() throws Exception {
        launch();
        JSONObject info = new JSONObject(UserSdk.getInfo());
        // These are the channel values and feature flags the app reports. obbPath is the OBB
        // directory plus main, the version code 1 and the package name; with no OBB file written,
        // obbSize is 0.
        assertEquals(1, info.getInt("pf_id"));
        assertEquals(100, info.getInt("channel"));
        assertEquals(1001, info.getInt("subChannel"));
        assertTrue(info.getBoolean("isSdkLogin") && info.getBoolean("isPayGoods") && info.getBoolean("isPayGold"));
        assertFalse(info.getBoolean("isCustomQuit") || info.getBoolean("isDebugMode") || info.getBoolean("isShareEnable")
                || info.getBoolean("isRealEnable") || info.getBoolean("isRealShowPageEnable"));
        assertEquals(activity.getObbDir() + "/main.1.com.zalnetec.obb", info.getString("obbPath"));
        assertEquals(0, info.getLong("obbSize"));
    }

    @Test
    public void applicationMetaDataStripsAnXPrefix() {
        launch();
        // Edits the package's meta-data in place, so the new values take effect without a
        // relaunch.
        android.os.Bundle metaData = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo("com.zalnetec").applicationInfo.metaData;
        metaData.putString("ly_tag", "x_123");
        metaData.putString("ly_upper", "X_abc");
        // A leading x_ or X_ is stripped, a value without it (ly_subChannel's 1001) comes back as
        // is, and a missing key gives null.
        assertEquals("123", UserSdk.getApplicationMetaData("ly_tag"));
        assertEquals("abc", UserSdk.getApplicationMetaData("ly_upper"));
        assertEquals("1001", UserSdk.getApplicationMetaData("ly_subChannel"));
        assertNull(UserSdk.getApplicationMetaData("ly_missing"));
    }

    @Test
    public void quitTerminatesTheProcess() {
        launch();
        UserSdk.quit();
        // quit kills the app's own process, which Robolectric's process shadow records.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}

/*
 * Tests the helper classes that the Lua side reaches: typed preferences in the GAME_SP file,
 * permission checks and requests answered through a listener, delivery of login, switch, pay and
 * logout results to the function ids registered with UserSdk.registerLuaFunc, and a static call
 * made by class and method name. Each test first launches AppActivity through HostTestBase, then
 * asserts on the listener maps, the clipboard or the printed Lua lines.
 */
package com.zalnetec;

import static com.zalnetec.GameHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.pm.PackageManager;

import com.zalnetec.userSdk.PermissonHelper;
import com.zalnetec.userSdk.SharedPreferencesHelper;
import com.zalnetec.userSdk.UserSdk;
import com.zalnetec.userSdk.UserSdkHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class HelpersTest extends HostTestBase {
    /**
     * Read and write external storage, in the order the result arrays below assume.
     */
    private static final String[] STORAGE = PermissonHelper.PERMISSIONS_STORAGE;

    @Test
    public void preferencesKeepEachTypeInTheGameFile() {
        launch();
        SharedPreferencesHelper.setBoolean("music", false);
        SharedPreferencesHelper.setInt("stage", 7);
        SharedPreferencesHelper.setLong("played", 1765900000123L);
        SharedPreferencesHelper.setString("server", "S7");
        Map<String, ?> file = activity.getSharedPreferences("GAME_SP", 0).getAll();
        // Exactly four entries proves that all the typed setters write to the same GAME_SP file
        // and add no keys of their own.
        assertEquals(4, file.size());
        assertEquals(false, SharedPreferencesHelper.getBoolean("music", true));
        assertEquals(7, SharedPreferencesHelper.getInt("stage"));
        assertEquals(Integer.valueOf(7), SharedPreferencesHelper.getInteger("stage", -1));
        assertEquals(1765900000123L, SharedPreferencesHelper.getLong("played"));
        assertEquals("S7", SharedPreferencesHelper.getString("server"));

        assertTrue(SharedPreferencesHelper.contains("music"));
        SharedPreferencesHelper.remove("music");
        // Storing a null Boolean removes the key, even though that key held a string.
        SharedPreferencesHelper.setBoolean("server", null);
        assertFalse(SharedPreferencesHelper.contains("music") || SharedPreferencesHelper.contains("server"));
        // For an absent key the given default comes back, including null; getBoolean without a
        // default gives false, and getString gives "".
        assertNull(SharedPreferencesHelper.getBoolean("music", null));
        assertFalse(SharedPreferencesHelper.getBoolean("music"));
        assertEquals(Integer.valueOf(-1), SharedPreferencesHelper.getInteger("absent", -1));
        assertEquals("", SharedPreferencesHelper.getString("server"));
    }

    @Test
    public void permissionsAreCheckedRequestedAndAnsweredToTheirListener() {
        launch();
        // check is true only when every permission is granted: it stays false with one of two
        // granted and is true for an empty array, while check4Results keeps each answer
        // separately.
        assertFalse(PermissonHelper.check(activity, STORAGE));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Map<String, Boolean> checked = PermissonHelper.check4Results(activity, STORAGE);
        assertEquals(Boolean.TRUE, checked.get(Manifest.permission.READ_EXTERNAL_STORAGE));
        assertEquals(Boolean.FALSE, checked.get(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertFalse(PermissonHelper.check(activity, STORAGE));
        assertTrue(PermissonHelper.check(activity, new String[0]));

        assertFalse(PermissonHelper.shouldShowRequestPermissionRationale(activity, STORAGE));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // Becomes true once any one of the permissions asks for a rationale.
        assertTrue(PermissonHelper.shouldShowRequestPermissionRationale(activity, STORAGE));

        Map<String, Boolean> answer = new HashMap<>();
        PermissonHelper.requestPermission(activity, STORAGE, answer::putAll);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // A result whose code differs from the request's leaves the listener untouched.
        activity.onRequestPermissionsResult(request.requestCode + 1000, STORAGE, new int[] {0, 0});
        assertTrue("an unknown code is ignored", answer.isEmpty());
        // Results map to permissions by position in the arrays.
        activity.onRequestPermissionsResult(request.requestCode, STORAGE,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(Boolean.TRUE, answer.get(Manifest.permission.READ_EXTERNAL_STORAGE));
        assertEquals(Boolean.FALSE, answer.get(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    @Test
    public void anInterruptedPermissionRequestAnswersAllDenied() {
        launch();
        Map<String, Boolean> answer = new HashMap<>();
        PermissonHelper.requestPermission(activity, STORAGE, answer::putAll);
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        // Empty arrays, which Android delivers for an interrupted request, are answered as every
        // requested permission denied.
        activity.onRequestPermissionsResult(code, new String[0], new int[0]);
        assertEquals(2, answer.size());
        assertFalse(answer.get(Manifest.permission.READ_EXTERNAL_STORAGE) || answer.get(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        answer.clear();
        // The code is forgotten once answered, so a second result for it is ignored.
        activity.onRequestPermissionsResult(code, STORAGE, new int[] {0, 0});
        assertTrue("a code is answered once", answer.isEmpty());
    }

    @Test
    public void helperResultsReachTheRegisteredLuaCallbacks() throws Exception {
        launch();
        // The function ids are 0 after HostTestBase's reset, and a result sent with no registered
        // function never reaches Lua.
        UserSdkHelper.onPay(0, "dropped");
        idle(100);
        assertFalse("nothing registered yet", printed().contains("dropped"));

        // The arguments are the login, switch, pay and logout ids, as the expected lines show: 1
        // for login, 2 for switch, 3 for pay and 4 for logout.
        UserSdk.registerLuaFunc(1, 2, 3, 4);
        // Empty token and msg values are left out of the JSON. The login ext JSONObject nests as
        // an object, while onSwitch's ext arrives as an escaped string.
        UserSdkHelper.onLogin(0, "u1", "", "", new JSONObject("{\"vip\":2}"));
        UserSdkHelper.onLogin(1, null, null, "cancelled");
        UserSdkHelper.onSwitch(0, "u2", "t2", "");
        UserSdkHelper.onSwitch(0, "u3", "", "", new JSONObject("{\"vip\":3}"));
        UserSdkHelper.onLogout(0, "bye");
        UserSdkHelper.onPay(0, "order-9");
        // The lines are checked only after the main looper has idled.
        idle(100);
        assertTrue(printed().contains("[Lua] function 1 <- {\"status\":0,\"userId\":\"u1\",\"ext\":{\"vip\":2}}\n"
                + "[Lua] function 1 <- {\"status\":1,\"msg\":\"cancelled\"}\n"
                + "[Lua] function 2 <- {\"status\":0,\"token\":\"t2\",\"userId\":\"u2\"}\n"
                + "[Lua] function 2 <- {\"status\":0,\"userId\":\"u3\",\"ext\":\"{\\\"vip\\\":3}\"}\n"
                + "[Lua] function 4 <- {\"status\":0,\"msg\":\"bye\"}\n"
                + "[Lua] function 3 <- {\"status\":0,\"msg\":\"order-9\"}\n"));
    }

    @Test
    public void getMethodAndExcuteCallsAStaticMethodByName() {
        launch();
        // Loads com.zalnetec.UtilSdk by name and invokes setClipboard with one String argument;
        // the clipboard's content proves the call ran.
        UserSdkHelper.getMethodAndExcute("com.zalnetec.UtilSdk", "setClipboard",
                new Class<?>[] {String.class}, new Object[] {"by reflection"});
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("by reflection", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // An unknown method or class must not throw, because either exception would fail the test.
        UserSdkHelper.getMethodAndExcute("com.zalnetec.UtilSdk", "noSuchMethod", new Class<?>[0], new Object[0]);
        UserSdkHelper.getMethodAndExcute("com.zalnetec.NoSuchClass", "run", new Class<?>[0], new Object[0]);
    }
}

/*
 * Runs AppActivity under Robolectric and then replays a script of static Java calls, read from the
 * file named by the calls property, playing the Lua side. run reads each line: blank and # lines
 * are skipped, "wait N" idles the main looper N ms, and anything else goes to call. call resolves
 * the class in PACKAGES, picks a static overload by argument count, converts the words and prints
 * any result. After each call, run idles 200 ms and prints any newly shown alert dialog with its
 * message and button labels. idle also serves as the shared clock for the other tests.
 */
package com.zalnetec;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start: Robolectric hosts AppActivity as Android would, then this plays the Lua scripts' part
 * from the file named by -Dcalls, one call a line ("Class.method arg1 arg2 rest of line", or "wait N").
 * Run: mvn test -Dtest=GameHost -Dcalls=samples/session.calls
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProcessMemory.class)
public class GameHost {
    /**
     * The packages are searched in order, so a simple name that exists in both packages resolves
     * to com.zalnetec.
     */
    private static final String[] PACKAGES = {"com.zalnetec.", "com.zalnetec.userSdk."};
    /**
     * Only static methods whose every parameter type is in this list can be called from a script
     * line, and convert handles exactly these types.
     */
    private static final List<Class<?>> LUA_TYPES = Arrays.asList(int.class, Integer.class, long.class, Long.class,
            boolean.class, Boolean.class, String.class);

    /**
     * AppActivity built from the launcher intent on a host with external storage (for getObbDir), not
     * yet created.
     */
    static ActivityController<AppActivity> host() {
        // Gives the host an external storage directory before the activity is built.
        ShadowEnvironment.addExternalDir("sd");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.zalnetec", AppActivity.class.getName());
        return Robolectric.buildActivity(AppActivity.class, launcher);
    }

    @Test
    public void run() throws Exception {
        AppActivity activity = host().setup().get();
        // A device has an ANDROID_ID from its first boot; Robolectric starts without one.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID,
                Long.toHexString(new Random().nextLong()));
        System.out.println("AppActivity launched");

        // Paths.get throws NullPointerException when the calls property is unset, so the test
        // fails before any call.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("wait ")) {
                // "wait 500" gives "500"; a non-numeric value throws outside the try below and
                // ends the whole run.
                idle(Long.parseLong(line.substring(5).trim()));
                continue;
            }
            // Kept so that only a dialog that appears because of this line gets printed.
            AlertDialog dialogBefore = ShadowAlertDialog.getLatestAlertDialog();
            System.out.println("> " + line);
            try {
                call(line);
            } catch (InvocationTargetException e) {
                System.out.println("! " + e.getCause());
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            // Lets work posted by the call run before dialogs are checked.
            idle(200);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog != dialogBefore && dialog.isShowing()) {
                System.out.println("dialog: " + shadowOf(dialog).getMessage() + " ["
                        + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "] ["
                        + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
            }
        }
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void call(String line) throws Exception {
        // For "UtilSdk.setClipboard hello there" this gives owner UtilSdk, name setClipboard and a
        // rest of two words. A first token without a dot makes substring throw, and run prints
        // that error.
        String[] head = line.split("\\s+", 2);
        String rest = head.length > 1 ? head[1] : "";
        int dot = head[0].lastIndexOf('.');
        Class<?> owner = findClass(head[0].substring(0, dot));
        String name = head[0].substring(dot + 1);
        int words = rest.isEmpty() ? 0 : rest.split("\\s+").length;

        // The method with as many parameters as words, else the one with the most parameters below
        // that, its last argument taking the rest of the line.
        Method chosen = null;
        for (Method method : owner.getMethods()) {
            int count = method.getParameterCount();
            if (!method.getName().equals(name) || !Modifier.isStatic(method.getModifiers()) || count > words
                    || !LUA_TYPES.containsAll(Arrays.asList(method.getParameterTypes()))) {
                continue;
            }
            // Example with three words and static overloads of 1, 2 and 3 parameters: the first
            // one seen is kept, a larger count below three replaces it, and the 3-parameter method
            // wins and is never replaced by a smaller one. Among equal counts, the one later in
            // getMethods order wins.
            if (chosen == null || count == words || (chosen.getParameterCount() != words && count > chosen.getParameterCount())) {
                chosen = method;
            }
        }
        if (chosen == null) {
            throw new NoSuchMethodException(line);
        }
        Class<?>[] types = chosen.getParameterTypes();
        // The chosen count is never above the word count, so the limited split always gives one
        // text per parameter: "a b c d" for two parameters gives "a" and "b c d".
        String[] texts = types.length == 0 ? new String[0] : rest.split("\\s+", types.length);
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            args[i] = convert(texts[i], types[i]);
        }
        Object result = chosen.invoke(null, args);
        // Void methods print nothing; a null result prints "= null".
        if (chosen.getReturnType() != void.class) {
            System.out.println("= " + result);
        }
    }

    private static Class<?> findClass(String simpleName) throws ClassNotFoundException {
        for (String pkg : PACKAGES) {
            try {
                return Class.forName(pkg + simpleName);
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        // Reached only after every package has failed to load the name.
        throw new ClassNotFoundException(simpleName);
    }

    private static Object convert(String text, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return Integer.parseInt(text);
        }
        if (type == long.class || type == Long.class) {
            return Long.parseLong(text);
        }
        if (type == boolean.class || type == Boolean.class) {
            // Any text other than "true", in any letter case, becomes false; a bad number throws
            // NumberFormatException, which run prints.
            return Boolean.parseBoolean(text);
        }
        return text;
    }
}

/*
 * Carries account SDK results for login, account switch, logout and payment back to Lua. Lua first
 * registers four callback handles with registerLuaFunc, and these handles live in static fields
 * shared by every callback. Each on* method moves to the UI thread and builds a JSON object from
 * the status and any non-empty strings. If the matching handle is nonzero, it queues a call of
 * that Lua function, with the JSON text, on the GL thread. Finally it calls setFullScreen on the
 * activity. Two further helpers invoke a static method by reflection and post delayed work to the
 * main thread.
 */
package com.zalnetec.userSdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalnetec.AppActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录鉴权工具类
 *
 */
public class UserSdkHelper {
    //登录方式相关
    final static int LOGIN_RESULT_SUCCESS = 0;
    /**
     * Each flow uses 0 for success and 1 for failure, and the status argument of the callbacks is
     * passed through to Lua unchanged.
     */
    final static int LOGIN_RESULT_FAIL = 1;
    //切换账号相关
    final static int SWITCH_RESULT_SUCCESS = 0;
    final static int SWITCH_RESULT_FAIL = 1;


    //退出登录相关
    final static int LOGOUT_RESULT_SUCCESS = 0;
    final static int LOGOUT_RESULT_FAIL = 1;

    //支付相关
    final static int PAY_RESULT_SUCCESS = 0;
    final static int PAY_RESULT_FAIL = 1;

    /**
     * Lua function handles given by the bridge. A value of 0 means none is registered, and the
     * matching callback then skips the Lua call.
     */
    private static int loginFuncId;
    private static int switchFuncId;
    private static int payFuncId;
    private static int logoutFuncId;

    /**
     * Main-looper handler, created on the first postDelayed call and reused after that.
     */
    private static Handler handler;

    /**
     * 注册Lua回调函数
     *
     * @param loginFunc  登录回调函数
     * @param switchFunc 切换回调函数
     * @param payFunc 支付回调函数
     * @param logoutFunc 退出登录回调函数
     */

    public static void registerLuaFunc(int loginFunc, int switchFunc, int payFunc, int logoutFunc) {
        // The old handle is released before it is overwritten, so the bridge drops its reference
        // to the replaced function. Passing 0 for a slot leaves it empty, and that callback then
        // stops calling Lua.
        if (loginFuncId != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(loginFuncId);
        }
        loginFuncId = loginFunc;

        if (switchFuncId != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(switchFuncId);
        }
        switchFuncId = switchFunc;

        if (logoutFuncId != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(logoutFuncId);
        }
        logoutFuncId = logoutFunc;

        if (payFuncId != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(payFuncId);
        }
        payFuncId = payFunc;
    }

    /**
     * 检测字符串是否为空字符串
     * @param string 要检测的字符串
     * @return 非空字符串返回true，否则返回false
     */
    public static boolean checkString(String string) {
        // Only null and "" are rejected, so a string holding just spaces such as " " still counts
        // as non-empty.
        return (string != null && !string.equals(""));
    }

    /**
     * 反射调用Java方法
     * @param classPath 类全路径
     * @param methodName 方法名
     * @param paraTypes 方法的参数类型列表
     * @param paramValues 方法的参数值列表
     */
    public static void getMethodAndExcute(String classPath, String methodName,
                                   Class<?>[] paraTypes, Object[] paramValues) {
        try {
            // The name must be a fully qualified class name. If the class is missing, only a stack
            // trace is printed.
            Class<?> objectClass = Class.forName(classPath);
            try {
                // getDeclaredMethod finds only methods declared on that class itself, not
                // inherited ones. The parameter types must match exactly, or the
                // NoSuchMethodException branch logs and returns.
                Method methodTemp = objectClass.getDeclaredMethod(methodName,
                        paraTypes);// 获取方法

                try {
                    Log.d("CommonTask", methodTemp.getName());
                    // The null target means the method must be static. Exceptions it throws arrive
                    // wrapped in InvocationTargetException and are only printed, so the caller
                    // gets no sign of failure.
                    methodTemp.invoke(null, paramValues);// 以paramValues为方法的参数列表执行指定方法
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            } catch (NoSuchMethodException e) {
                Log.d("CommonTask",
                        classPath + "has no method " + methodName);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Each empty or null string is left out, not sent as null. For example, status 0, userId "42",
     * token "" and msg null give {"status":0,"userId":"42"}.
     */
    public static void onLogin(final int status, final String userId, final String token, final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The setFullScreen call after this try runs even when building the JSON fails or
                // no login callback is registered. It casts the current activity to AppActivity.
                try {
                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put("status", status);

                    if (checkString(userId)) {
                        jsonObject.put("userId", userId);
                    }
                    if (checkString(token)) {
                        jsonObject.put("token", token);
                    }
                    if (checkString(msg)) {
                        jsonObject.put("msg", msg);
                    }
                    // The JSON text is built on the UI thread and captured as final. loginFuncId,
                    // however, is read only when the GL runnable runs, so a registration made in
                    // between is the one that gets called.
                    final String jsonString = jsonObject.toString();
                    if (loginFuncId != 0) {
                        Cocos2dxHelper.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(loginFuncId, jsonString);
                            }
                        });
                    }
                } catch (JSONException jsonE) {
                    jsonE.printStackTrace();
                }

                ((AppActivity)  Cocos2dxHelper.getActivity()).setFullScreen();
            }
        });
    }

    /**
     * Same as the four-argument onLogin, except that ext is added as a nested JSON object under
     * "ext".
     */
    public static void onLogin(final int status, final String userId, final String token, final String msg, final JSONObject ext) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put("status", status);

                    if (checkString(userId)) {
                        jsonObject.put("userId", userId);
                    }
                    if (checkString(token)) {
                        jsonObject.put("token", token);
                    }
                    if (checkString(msg)) {
                        jsonObject.put("msg", msg);
                    }
                    // An empty ext serializes as "{}", which passes checkString, so ext is
                    // included whenever one is given.
                    if (checkString(ext.toString())){
                        jsonObject.put("ext", ext);
                    }
                    final String jsonString = jsonObject.toString();
                    if (loginFuncId != 0) {
                        Cocos2dxHelper.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(loginFuncId, jsonString);
                            }
                        });
                    }
                } catch (JSONException jsonE) {
                    jsonE.printStackTrace();
                }

                ((AppActivity)  Cocos2dxHelper.getActivity()).setFullScreen();
            }
        });
    }

    /**
     * Builds the same fields as onLogin, but delivers them to the switch callback.
     */
    public static void onSwitch(final int status, final String userId, final String token, final String msg){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put("status", status);

                    if (checkString(token)) {
                        jsonObject.put("token", token);
                    }
                    if (checkString(userId)) {
                        jsonObject.put("userId", userId);
                    }

                    if (checkString(msg)) {
                        jsonObject.put("msg", msg);
                    }
                    // Here the JSON text is created only when a switch callback is registered, but
                    // the result sent to Lua is the same.
                    if (switchFuncId != 0){

                        final String jsonString = jsonObject.toString();
                        Cocos2dxHelper.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(switchFuncId, jsonString);
                            }
                        });
                    }
                } catch (JSONException jsonE) {
                    jsonE.printStackTrace();
                }

                ((AppActivity)  Cocos2dxHelper.getActivity()).setFullScreen();
            }
        });
    }

    /**
     * Unlike the login overload, this one stores ext as its JSON text, so Lua gets "ext" as a
     * string that it must decode a second time.
     */
    public static void onSwitch(final int status, final String userId, final String token, final String msg, final JSONObject ext){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put("status", status);

                    if (checkString(userId)) {
                        jsonObject.put("userId", userId);
                    }

                    if (checkString(token)) {
                        jsonObject.put("token", token);
                    }

                    if (checkString(msg)) {
                        jsonObject.put("msg", msg);
                    }
                    if (checkString(ext.toString())){
                        // ext.toString() nests the object as an escaped string. For example,
                        // {"a":1} arrives as "{\"a\":1}".
                        jsonObject.put("ext", ext.toString());
                    }

                    final String jsonString = jsonObject.toString();
                    if (switchFuncId != 0) {
                        Cocos2dxHelper.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(switchFuncId, jsonString);
                            }
                        });
                    }
                } catch (JSONException jsonE) {
                    jsonE.printStackTrace();
                }

                ((AppActivity)  Cocos2dxHelper.getActivity()).setFullScreen();
            }
        });
    }
    /**
     * The logout result carries only status and, when non-empty, msg.
     */
    public static void onLogout(final int status, final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put("status", status);
                    if (checkString(msg)) {
                        jsonObject.put("msg", msg);
                    }
                    final String jsonString = jsonObject.toString();
                    // When no logout callback is registered, nothing reaches Lua, but the
                    // full-screen reset after the try still runs.
                    if (logoutFuncId != 0) {
                        Cocos2dxHelper.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(logoutFuncId, jsonString);
                            }
                        });
                    }
                } catch (JSONException jsonE) {
                    jsonE.printStackTrace();
                }

                ((AppActivity)  Cocos2dxHelper.getActivity()).setFullScreen();
            }
        });
    }
    /**
     * 支付回调
     *
     * @param status Java支付流程的状态，可能是失败或成功
     * @param msg    回调后的信息包含SDK的回调的其它信息
     */
    public static void onPay(final int status, final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put("status", status);
                    if (checkString(msg)) {
                        jsonObject.put("msg", msg);
                    }
                    final String jsonString = jsonObject.toString();
                    // As in the other callbacks, the Lua call is queued on the GL thread, where
                    // the bridge's Lua functions are called. The result payload is at most
                    // {"status":...,"msg":...}.
                    if (payFuncId != 0) {
                        Cocos2dxHelper.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(payFuncId, jsonString);
                            }
                        });
                    }
                } catch (JSONException jsonE) {
                    jsonE.printStackTrace();
                }

                ((AppActivity)  Cocos2dxHelper.getActivity()).setFullScreen();
            }
        });
    }

    /**
     * Activity.runOnUiThread runs the runnable at once when called on the UI thread, and otherwise
     * posts it to the UI queue. Callbacks from SDK background threads are therefore always handled
     * on the UI thread.
     */
    public static void runOnUiThread(Runnable runnable) {
        Cocos2dxHelper.getActivity().runOnUiThread(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        // The check is repeated inside the class lock, so two threads arriving together still
        // create only one handler.
        if (handler == null) {
            synchronized (UserSdkHelper.class) {
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }
            }
        }
        // The runnable runs on the main thread after at least delayMillis milliseconds, whichever
        // thread calls this method.
        handler.postDelayed(runnable, delayMillis);
    }
}

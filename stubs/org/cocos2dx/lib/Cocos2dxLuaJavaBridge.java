/*
 * Stand-in for the Cocos2d-x Lua bridge, which can't be had here: there is no Lua, so each call prints
 * one line to standard output saying what reached Lua.
 */
package org.cocos2dx.lib;

public class Cocos2dxLuaJavaBridge {
    public static void callLuaFunctionWithString(int luaFunctionId, String value) {
        System.out.println("[Lua] function " + luaFunctionId + " <- " + value);
    }

    public static void callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        System.out.println("[Lua] global " + luaFunctionName + " <- " + value);
    }

    public static void releaseLuaFunction(int luaFunctionId) {
        System.out.println("[Lua] release function " + luaFunctionId);
    }
}

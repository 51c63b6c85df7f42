/*
 * Stand-in for the Eskyfun sign-in and billing SDK, which can't be had here. showLoginView signs in a
 * guest (one account id per process, a new token at each login); billing always answers unpaid; the
 * role, level and event reports print one line each.
 */
package com.eskyfun.sdk;

import android.os.Handler;
import android.os.Looper;

import com.eskyfun.sdk.interf.AccountListener;
import com.eskyfun.sdk.interf.PaymentListener;

import java.util.Map;
import java.util.UUID;

public class EskyfunSDK {
    private static final String GUEST_ACCOUNT_ID = "guest-" + UUID.randomUUID();
    private static AccountListener accountListener;
    private static PaymentListener paymentListener;

    public static void setAccountListener(AccountListener listener) {
        accountListener = listener;
    }

    public static void setPaymentListener(PaymentListener listener) {
        paymentListener = listener;
    }

    /** The login view stays open until the main looper runs again, as a real view would. */
    public static void showLoginView() {
        System.out.println("[EskyfunSDK] showLoginView");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                accountListener.didLoginSuccess(new SdkUser(GUEST_ACCOUNT_ID, UUID.randomUUID().toString()));
            }
        });
    }

    public static void logout() {
        System.out.println("[EskyfunSDK] logout");
        accountListener.didLogout();
    }

    public static void paymentDefault(PaymentParam param) {
        System.out.println("[EskyfunSDK] paymentDefault productId=" + param.productId + " price=" + param.price
                + " currency=" + param.currency + " extraInfo=" + param.extraInfo);
        paymentListener.paymentStart(param.productId);
        paymentListener.paymentFailed("unpaid: no billing service");
    }

    public static void selectGameServer(String serverId, String serverName) {
        System.out.println("[EskyfunSDK] selectGameServer " + serverId + " " + serverName);
    }

    public static void createGameRole(String roleId, String roleName) {
        System.out.println("[EskyfunSDK] createGameRole " + roleId + " " + roleName);
    }

    public static void enterGame(String roleId, String roleName, int level) {
        System.out.println("[EskyfunSDK] enterGame " + roleId + " " + roleName + " " + level);
    }

    public static void roleLevelUpgrade(int level) {
        System.out.println("[EskyfunSDK] roleLevelUpgrade " + level);
    }

    public static void trackEvent(String eventName, Map<String, Object> eventData) {
        System.out.println("[EskyfunSDK] trackEvent " + eventName + " " + eventData);
    }
}

/*
 * Stand-in for the Eskyfun SDK's signed-in user (the sign-in SDK can't be had here).
 */
package com.eskyfun.sdk;

public class SdkUser {
    private final String accountId;
    private final String token;

    SdkUser(String accountId, String token) {
        this.accountId = accountId;
        this.token = token;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getToken() {
        return token;
    }
}

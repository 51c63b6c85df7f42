/*
 * Stand-in for the Eskyfun SDK's account listener (the sign-in SDK can't be had here).
 */
package com.eskyfun.sdk.interf;

import com.eskyfun.sdk.SdkUser;

public interface AccountListener {
    void didLoginSuccess(SdkUser user);

    void didLogout();
}

/*
 * Stand-in for TapTap sign-in (a sign-in service, not rebuilt here): a plain local sign-in to the one
 * TapTap account on this machine. Its name is the setting taptap.name (a system property, "TapPlayer"
 * unless set; set empty, there is no account and sign-in fails), read each time, so a run or test can
 * rename it. The access token is kept in memory.
 */
package com.taptap.sdk;

import com.taptap.sdk.net.Api;

public class TapLoginHelper {

    private static boolean hasAccessToken;

    /** Signs the local account in: its profile, or null when this machine has no TapTap account. */
    public static Profile login() {
        Profile profile = currentAccountProfile();
        hasAccessToken = profile != null;
        return profile;
    }

    public static void logout() {
        hasAccessToken = false;
    }

    public static void fetchProfileForCurrentAccessToken(Api.ApiCallback<Profile> callback) {
        Profile profile = hasAccessToken ? currentAccountProfile() : null;
        if (profile == null) {
            callback.onError(new IllegalStateException("no TapTap access token"));
        } else {
            callback.onSuccess(profile);
        }
    }

    private static Profile currentAccountProfile() {
        String name = System.getProperty("taptap.name", "TapPlayer");
        return name.isEmpty() ? null : new Profile(name);
    }
}

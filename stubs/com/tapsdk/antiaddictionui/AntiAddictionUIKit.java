/*
 * Stand-in for TapTap anti-addiction (a sign-in service, not rebuilt here): startup answers 500 (the
 * player may play) unless the setting taptap.limited (a system property) is true, then LIMITED.
 */
package com.tapsdk.antiaddictionui;

import android.app.Activity;

import com.tapsdk.antiaddiction.config.AntiAddictionFunctionConfig;

import java.util.HashMap;

public class AntiAddictionUIKit {

    public static final int LOGIN_SUCCESS = 500;
    public static final int LIMITED = 1030;

    private static AntiAddictionUICallback callback;
    /** The player whose play time runs, after enterGame; null before. */
    public static String playing;
    private static String userIdentifier;

    public static void init(Activity activity, String clientId, AntiAddictionFunctionConfig config, AntiAddictionUICallback uiCallback) {
        callback = uiCallback;
    }

    public static void startup(Activity activity, boolean useTapLogin, String user) {
        userIdentifier = user;
        playing = null;
        callback.onCallback(Boolean.getBoolean("taptap.limited") ? LIMITED : LOGIN_SUCCESS, new HashMap<String, Object>());
    }

    public static void enterGame() {
        playing = userIdentifier;
    }
}

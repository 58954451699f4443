/*
 * Stand-in for the TapTap SDK's start-up (a sign-in service, not rebuilt here): keeps the config.
 */
package com.tapsdk.bootstrap;

import android.app.Activity;

import com.tds.common.entities.TapConfig;

public class TapBootstrap {

    public static TapConfig config;

    public static void init(Activity activity, TapConfig tapConfig) {
        config = tapConfig;
    }
}

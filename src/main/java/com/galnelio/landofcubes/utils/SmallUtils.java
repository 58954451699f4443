/*
 * Holds the Application passed to init for static helpers; getApp returns null until init runs.
 */
package com.galnelio.landofcubes.utils;

import android.app.Application;

/**
 * 保存Application，供其它工具类使用
 */
public class SmallUtils {

    private static Application sApp;

    public static void init(Application app) {
        sApp = app;
    }

    public static Application getApp() {
        return sApp;
    }
}

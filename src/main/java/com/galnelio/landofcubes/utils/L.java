/*
 * Logs errors under one fixed tag; the concatenation logs a null message as the text null.
 */
package com.galnelio.landofcubes.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class L {

    private static final String TAG = "landofcubes";

    public static void e(String msg) {
        Log.e(TAG, "" + msg);
    }
}

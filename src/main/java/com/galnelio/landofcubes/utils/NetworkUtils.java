/*
 * Reports whether there is an active, connected network. It reads ConnectivityManager through the
 * Application held by SmallUtils, so SmallUtils.init must run first.
 */
package com.galnelio.landofcubes.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具类
 */
public class NetworkUtils {

    // 当前是否有可用的网络连接
    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) SmallUtils.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

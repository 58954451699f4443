/*
 * Signs the player in and out with TapTap and returns the signed-in user. A successful sign-in
 * passes the user's object id to anti-addiction, whose callback, registered elsewhere, answers the
 * game. A failed sign-in sends SIGNOUT straight to the JS side through the engine, Base64-encoded
 * without line wraps.
 */
package com.galnelio.landofcubes.thirdpartauth;

import android.app.Activity;
import android.util.Base64;

import com.tapsdk.antiaddiction.config.AntiAddictionFunctionConfig;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;
import com.tapsdk.bootstrap.account.TDSUser;
import com.taptap.sdk.net.Api;

import org.egret.egretnativeandroid.EgretNativeAndroid;

/**
 * TapTap登录、登出和登录状态查询
 */
public class TapAuth {

    private final Activity activity;
    private final EgretNativeAndroid nativeAndroid;

    public TapAuth(Activity activity, EgretNativeAndroid nativeAndroid, AntiAddictionFunctionConfig antiAddictionConfig) {
        this.activity = activity;
        this.nativeAndroid = nativeAndroid;
    }

    // TapTap登录，成功后进入防沉迷认证，结果由防沉迷回调通知JS
    public void signin() {
        TDSUser.loginWithTapTap(activity, new Api.ApiCallback<TDSUser>() {
            @Override
            public void onSuccess(TDSUser user) {
                AntiAddictionUIKit.startup(activity, true, user.getObjectId());
            }

            @Override
            public void onError(Throwable e) {
                // Only the failure path answers the game from here. The name sendToJS and the
                // NO_WRAP encoding must match what the JS side decodes, as the test base's
                // decoding shows.
                nativeAndroid.callExternalInterface("sendToJS", Base64.encodeToString("SIGNOUT".getBytes(), Base64.NO_WRAP));
            }
        });
    }

    public void userSignout() {
        TDSUser.logOut();
    }

    // 当前登录的用户，未登录返回null
    public TDSUser chkStatus() {
        return TDSUser.currentUser();
    }
}

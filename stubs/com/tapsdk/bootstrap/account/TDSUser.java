/*
 * Stand-in for the TDS user service (a sign-in service, not rebuilt here) on the real cn.leancloud.LCUser:
 * signing in with TapTap gives the local account's TDS user. Its saved "nickname" is the setting taptap.nickname
 * (a system property; the TapTap profile's name unless set), and a save writes it there (no server). The
 * session is kept in memory.
 */
package com.tapsdk.bootstrap.account;

import android.app.Activity;

import cn.leancloud.LCObject;
import cn.leancloud.LCUser;

import com.taptap.sdk.Profile;
import com.taptap.sdk.TapLoginHelper;
import com.taptap.sdk.net.Api;

import io.reactivex.Observable;

import java.util.UUID;

public class TDSUser extends LCUser {

    private static final String ACCOUNT_ID = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    private static TDSUser current;

    public static void loginWithTapTap(Activity activity, Api.ApiCallback<TDSUser> callback) {
        Profile profile = TapLoginHelper.login();
        if (profile == null) {
            callback.onError(new IllegalStateException("no TapTap account on this machine"));
            return;
        }
        TDSUser user = new TDSUser();
        user.setObjectId(ACCOUNT_ID);
        user.put("nickname", System.getProperty("taptap.nickname", profile.getName()));
        user.internalChangeSessionToken(UUID.randomUUID().toString().replace("-", ""));
        current = user;
        callback.onSuccess(user);
    }

    public static TDSUser currentUser() {
        return current;
    }

    public static void logOut() {
        current = null;
        TapLoginHelper.logout();
    }

    @Override
    public Observable<? extends LCObject> saveInBackground() {
        System.setProperty("taptap.nickname", getString("nickname"));
        return Observable.just(this);
    }
}

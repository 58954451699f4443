/*
 * Stand-in for the TapTap SDK's callback type (a sign-in service, not rebuilt here).
 */
package com.taptap.sdk.net;

public interface Api {

    interface ApiCallback<T> {
        void onSuccess(T data);

        void onError(Throwable e);
    }
}

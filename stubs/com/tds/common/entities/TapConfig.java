/*
 * Stand-in for the TapTap SDK's configuration (TapTap sign-in is a service that is not rebuilt here): the local
 * sign-in needs none of the values that the app sets, so the builder keeps none.
 */
package com.tds.common.entities;

import android.content.Context;

public class TapConfig {

    public static class Builder {

        public Builder withAppContext(Context context) {
            return this;
        }

        public Builder withClientId(String clientId) {
            return this;
        }

        public Builder withClientToken(String clientToken) {
            return this;
        }

        public Builder withRegionType(int regionType) {
            return this;
        }

        public Builder withServerUrl(String serverUrl) {
            return this;
        }

        public TapConfig build() {
            return new TapConfig();
        }
    }
}

/*
 * Stand-in for the TapTap SDK's configuration (TapTap sign-in is a service that is not rebuilt here):
 * keeps the values that the app sets.
 */
package com.tds.common.entities;

import android.content.Context;

public class TapConfig {

    public final Context context;
    public final String clientId;
    public final String clientToken;
    public final int regionType;
    public final String serverUrl;

    private TapConfig(Builder builder) {
        context = builder.context;
        clientId = builder.clientId;
        clientToken = builder.clientToken;
        regionType = builder.regionType;
        serverUrl = builder.serverUrl;
    }

    public static class Builder {
        private Context context;
        private String clientId;
        private String clientToken;
        private int regionType;
        private String serverUrl;

        public Builder withAppContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder withClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder withClientToken(String clientToken) {
            this.clientToken = clientToken;
            return this;
        }

        public Builder withRegionType(int regionType) {
            this.regionType = regionType;
            return this;
        }

        public Builder withServerUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        public TapConfig build() {
            return new TapConfig(this);
        }
    }
}
